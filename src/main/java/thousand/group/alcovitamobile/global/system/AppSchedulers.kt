/*
 * Supplies the RxJava schedulers required by SchedulersProvider, with ui on the Android main
 * thread and the rest from the standard Schedulers pools.
 */
package thousand.group.alcovitamobile.global.system

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class AppSchedulers : SchedulersProvider {
    override fun ui() = AndroidSchedulers.mainThread()
    override fun computation() = Schedulers.computation()
    override fun trampoline() = Schedulers.trampoline()
    override fun newThread() = Schedulers.newThread()
    override fun io() = Schedulers.io()
}
