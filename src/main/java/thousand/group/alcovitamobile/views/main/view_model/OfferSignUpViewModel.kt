/*
 * Backs the sign-up offer screen, whose only behaviour is goToRegistrationPage posting a one-shot
 * event for the view to open registration. Its lifecycle and connectivity hooks are empty, and
 * args are never parsed.
 */
package thousand.group.alcovitamobile.views.main.view_model

import android.content.Context
import android.os.Bundle
import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent

class OfferSignUpViewModel(
    override val context: Context,
    override val resourceManager: ResourceManager,
    override val globalReceiver: GlobalReceiver,
    override var args: Bundle?
): BaseViewModel(context, resourceManager, globalReceiver, args) {
    /**
     * Carries no data; observers only react to the event firing.
     */
    val ldGoToRegistrationPage = SingleLiveEvent<Unit>()

    override fun parseBundle(args: Bundle?) {

    }

    override fun onStart() {

    }

    override fun onResumed() {

    }

    override fun onFinish() {

    }

    override fun internetError() {

    }

    override fun internetSuccess() {

    }

    fun goToRegistrationPage() {
        ldGoToRegistrationPage.postValue(Unit)
    }


}
