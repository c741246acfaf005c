/*
 * Turns broadcast intents and VK sign-in results into one-shot UI events. Once onStart has
 * installed its callback, an intent with action FINISH_LOGIN_ACTIVITY has its integer extra of the
 * same key posted to ldFinishWithResult. The email and phone from a VK token go into paramsBundle
 * and are sent on as either a login or a registration message. Opening the registration page takes
 * two steps: set the flag with setShouldOpenRegistrationPage, then call
 * checkOpenRegistrationValue.
 */
package thousand.group.alcovitamobile.views.auth.view_model

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import com.vk.api.sdk.auth.VKAccessToken

import thousand.group.alcovitamobile.global.base.BaseViewModel
import thousand.group.alcovitamobile.global.constants.simple.AppConstants
import thousand.group.alcovitamobile.global.receivers.GlobalReceiver
import thousand.group.alcovitamobile.global.system.ResourceManager
import thousand.group.alcovitamobile.global.system.SingleLiveEvent
import thousand.group.alcovitamobile.views.auth.repository.activity.AuthRepository

class AuthViewModel(
    override val context: Context, val repository: AuthRepository,
    override val resourceManager: ResourceManager,override val globalReceiver: GlobalReceiver
) : BaseViewModel(context,resourceManager,globalReceiver,null,mutableListOf("FINISH_LOGIN_ACTIVITY")) {

    val ldFinishWithResult = SingleLiveEvent<Int>()
    val ldOpenRegistrationPage=SingleLiveEvent<Unit>()

    override fun parseBundle(args: Bundle?) {}


    private var shouldOpenRegistrationPage:Boolean=false
    override fun onStart() {

        setGlobalReceiverCallback { it: Intent ->
            when(it.action){
                "FINISH_LOGIN_ACTIVITY"->{
                    // If the intent carries no such extra, statusNothing is posted instead, so
                    // observers still receive a value.
                    val data=it.getIntExtra("FINISH_LOGIN_ACTIVITY",AppConstants.ActivityResultConstants.statusNothing)
                    ldFinishWithResult.postValue(data)
                }
            }
        }

    }

    override fun onFinish() {}
    override fun onResumed() {}
    override fun internetError() {}
    override fun internetSuccess() {}


    fun parseVkResponseData(token: VKAccessToken,isLoginPage:Boolean){
        paramsBundle.putString("EMAIL",token.email)
        paramsBundle.putString("PHONE",token.phone)
        // The flag only picks the message name; both branches send the same bundle holding the
        // email and phone.
        if(isLoginPage){
            sendMessageReceiver("VK_LOGIN","VK_LOGIN",paramsBundle)
        }
        else{
            sendMessageReceiver("VK_REG","VK_REG",paramsBundle)
        }


    }

    fun setShouldOpenRegistrationPage(state:Boolean)
    {
        shouldOpenRegistrationPage=state
    }

    fun checkOpenRegistrationValue()
    {
        // The flag is not cleared here, so each call made while it stays true schedules another
        // post.
        if(shouldOpenRegistrationPage){
            // Opens the registration page after a one-second delay
            object:CountDownTimer(1000,1000){
                override fun onFinish() {
                    ldOpenRegistrationPage.postValue(Unit)
                }
                override fun onTick(millisUntilFinished: Long) {

                }

            }.start()

        }
    }

}
