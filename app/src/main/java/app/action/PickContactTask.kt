/*
 * Runs a contact pick as a permission prompt followed by a broadcast round trip. run requests
 * READ_CONTACTS through PermissionX with a reason dialog; on grant it registers resultReceiver and
 * starts ContactHelper.pickContact, and the result arrives later as an ACTION_PICK_CONTACT_RESULT
 * broadcast. The receiver turns that into a value or a cancelled error on the shared response. A
 * denial replies with the no-permission code.
 */
package app.action

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import app.constants.ResultKeys
import app.intent.IntentActions
import app.platform.util.ContactHelper
import com.google.gson.JsonObject
import com.permissionx.guolindev.PermissionX

/**
 * 选择联系人并返回其手机号
 */
class PickContactTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    companion object {
        private const val noPermissionCode = "GET_CONTACT_NO_PERMISSION"
        private const val cancelledCode = "GET_CONTACT_CANCELLED"
    }

    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Unregistering first makes the receiver one-shot, so a later broadcast of the same
            // action cannot send a second reply.
            activity.unregisterReceiver(this)
            val number = intent?.getStringExtra(ResultKeys.PICK_CONTACT_RESULT)
            // A null intent, a missing extra and an empty string are all treated as a cancelled
            // pick.
            if (number.isNullOrEmpty()) {
                response.addProperty("error", cancelledCode)
            } else {
                response.addProperty("value", number)
            }
            sendResponse(response)
        }
    }

    override fun run() {
        PermissionX.init(activity)
            .permissions(Manifest.permission.READ_CONTACTS)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "为方便您选择联系人，需获取您的通讯录权限", "确定", "取消")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // The receiver is registered before the picker starts so the result broadcast
                    // cannot arrive unheard.
                    activity.registerReceiver(resultReceiver, IntentFilter(IntentActions.ACTION_PICK_CONTACT_RESULT))
                    ContactHelper.pickContact(activity, 23)
                } else {
                    response.addProperty("error", noPermissionCode)
                    sendResponse(response)
                }
            }
    }
}
