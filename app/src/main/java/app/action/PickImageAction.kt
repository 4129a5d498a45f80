/*
 * Lets the user pick an image and returns it as base64. run registers the receiver before opening
 * ImagePicker, so the result broadcast cannot arrive unheard. The receiver turns the string extra
 * into a URI, opens it through the ContentResolver, and sends either the encoded image or the
 * cancelled error. Both reply paths unregister the receiver, so one registration serves exactly
 * one pick.
 */
package app.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.annotation.WorkerThread
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.platform.util.ImageHelper
import app.platform.util.ImagePicker
import java.io.InputStream

/**
 * 选择图片行为类
 */
@WorkerThread
class PickImageAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    companion object {
        private const val noPermissionCode = "SELECT_IMAGE_NO_PERMISSION"
        private const val cancelledCode = "SELECT_IMAGE_CANCELLED"

        /** 图片选择结果广播 */
        private val resultFilter = IntentFilter("lawson.intent.action.ACTION_SEND_PICK_IMAGE_RESULT")
    }

    /**
     * 处理图片选择结果
     */
    private val resultReceiver = object : BroadcastReceiver() {
        // Broadcasts with any other action are ignored and leave the receiver registered.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "lawson.intent.action.ACTION_SEND_PICK_IMAGE_RESULT") {
                // 获取选择的图片
                var result = intent.getStringExtra("pickFileResult")
                // A missing or empty extra is treated as the user cancelling.
                if (result == null || result.isEmpty()) {
                    sendError(cancelledCode)
                } else {

                    val uri = Uri.parse(result)
                    // An open failure becomes null, so an unreadable URI is also reported as
                    // cancelled instead of throwing out of onReceive.
                    val inputStream: InputStream? = try { activity.contentResolver.openInputStream(uri) } catch (e: Exception) { null }
                    if (null != inputStream) {
                        // 将图片转为base64后传递
                        sendResult(ImageHelper.encodeToBase64(inputStream))
                    } else {
                        sendError(cancelledCode)
                    }
                }
            }
        }
    }

    /**
     * 注册监听图片选择结果的广播
     */
    private fun registerResultReceiver() {
        activity.registerReceiver(resultReceiver, resultFilter)
    }

    /**
     * 发送失败信息
     */
    private fun sendError(errorMsg: String) {
        response.addProperty("error", errorMsg)
        sendResponse(response)
        // Unregistering after the first reply means a second reply would throw
        // IllegalArgumentException, so each pick must answer exactly once.
        unregisterResultReceiver()
    }

    /**
     * 传递图片选择结果
     */
    private fun sendResult(result: String) {
        response.addProperty("value", result)
        sendResponse(response)
        unregisterResultReceiver()
    }

    /**
     * 注销广播
     */
    private fun unregisterResultReceiver() {
        activity.unregisterReceiver(resultReceiver)
    }


    override fun run() {
        // 监听图片选择事件
        registerResultReceiver()

        // 打开图片选择器
        ImagePicker.openPicker(activity)
    }
}
