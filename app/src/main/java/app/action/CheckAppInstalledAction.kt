/*
 * Reads "packageName" from the arguments, asks AppUtils whether that app is installed and replies
 * with the boolean under "value".
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.blankj.utilcode.util.AppUtils
import com.google.gson.JsonObject

@WorkerThread
class CheckAppInstalledAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {
    override fun run() {
        try {
            // A missing key yields null, so asString throws and the catch only prints the trace,
            // and the callback never gets a reply.
            val packageName = arguments["packageName"]
            val installed = AppUtils.isAppInstalled(packageName.asString)
            getResponse().addProperty("value", installed)
            sendResponse(getResponse())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
