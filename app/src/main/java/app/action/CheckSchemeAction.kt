/*
 * Takes "uri" and "packageName" from the arguments, passes both to MarketHelper.openUri and
 * replies with its result under "value".
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import app.platform.util.MarketHelper
import com.google.gson.JsonObject

@WorkerThread
class CheckSchemeAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        try {
            val uri = arguments["uri"].asString
            val packageName = arguments["packageName"].asString
            val result = MarketHelper.openUri(uri, packageName)
            getResponse().addProperty("value", result)
            sendResponse(getResponse())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
