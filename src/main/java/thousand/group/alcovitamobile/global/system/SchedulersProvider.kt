/*
 * Names the RxJava schedulers callers choose from; AppSchedulers supplies the Android-backed ones.
 */
package thousand.group.alcovitamobile.global.system

import io.reactivex.Scheduler

interface SchedulersProvider {
    fun ui(): Scheduler
    fun computation(): Scheduler
    fun newThread(): Scheduler
    fun io(): Scheduler
    fun trampoline(): Scheduler
}
