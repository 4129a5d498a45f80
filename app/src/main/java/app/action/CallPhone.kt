/*
 * Places a phone call for a bridge request once the CALL_PHONE permission is granted. run asks
 * PermissionX for the permission and shows the rationale dialog from PhonePermissionRationale
 * before the system prompt. The result callback then reads phoneNumber from arguments, starts the
 * call and answers through the shared response object. Each reply carries either a value of
 * SUCCESS or an error string, and is sent with sendResponse.
 */
package app.action

import android.Manifest
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import app.bridge.StringCallback

import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.callback.ExplainReasonCallback
import com.permissionx.guolindev.callback.RequestCallback
import com.permissionx.guolindev.request.ExplainScope

import com.google.gson.JsonElement
import com.google.gson.JsonObject

class CallPhone(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @androidx.annotation.Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {
        /**
         * Sent as the error value when CALL_PHONE is not granted.
         */
        private const val noPermissionMessage = "MAKE_CALL_NO_PERMISSION"


    }


    override fun run() {
        try {
            // Exceptions raised while building the request are only printed, and no response is
            // sent for them.
            PermissionX.init(activity).permissions(Manifest.permission.CALL_PHONE)
                .explainReasonBeforeRequest()
                .onExplainRequestReason(PhonePermissionRationale)
                .request(object : RequestCallback {
                    override fun onResult(
                        allGranted: Boolean,
                        grantedList: MutableList<String>,
                        deniedList: MutableList<String>
                    ) {
                        // Only one permission is requested, so allGranted reflects whether
                        // CALL_PHONE itself was granted.
                        if (allGranted) {
                            val phoneNumberJsonElement: JsonElement? =
                                arguments.get("phoneNumber")
                            // A missing phoneNumber key makes get return null, which leads to an
                            // error reply. SUCCESS is reported as soon as startActivity returns,
                            // not once the call connects.
                            if (phoneNumberJsonElement != null) {
                                makeCall(phoneNumberJsonElement)
                                reportSuccess()
                            } else {
                                reportError("phoneNumber is null")
                            }
                        } else {
                            reportError(noPermissionMessage)

                        }
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun reportError(errorMsg: String) {

        response.addProperty("error", errorMsg)
        sendResponse(response)
    }

    private fun reportSuccess() {

        this.response.addProperty("value", "SUCCESS")
        sendResponse(response)
    }

    object PhonePermissionRationale : ExplainReasonCallback {
        override fun onExplainReason(scope: ExplainScope, deniedList: MutableList<String>) {
            // The rationale message and the two button labels are passed to the PermissionX dialog
            // for whatever permissions are still denied.
            val message = "为方便您的联系，需获取您的电话权限"
            val okButton = "确定"
            val noButton = "取消"
            scope.showRequestReasonDialog(deniedList, message, okButton, noButton)
        }

    }
    /**
     * The element's string form is appended to a tel: URI, so a phoneNumber of "10086" dials
     * tel:10086. ACTION_CALL starts the call without showing the dialer, which is why the
     * permission is obtained first.
     */
    private fun makeCall(phoneNumberJsonElement: JsonElement?) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:${phoneNumberJsonElement?.asString}")
        activity.startActivity(intent)
    }


}
