/*
 * Replies with AppUtils.getAppVersionName under the value key and ignores the arguments; there is
 * no error branch.
 */
package app.action

import com.blankj.utilcode.util.AppUtils
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 获取App版本号
 */
class GetAppVersionTask(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        // The version name, not the numeric version code, is what is returned.
        response.addProperty("value", AppUtils.getAppVersionName())
        sendResponse(response)
    }
}
