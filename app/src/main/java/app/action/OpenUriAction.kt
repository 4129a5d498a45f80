/*
 * Opens the "url" argument with a plain ACTION_VIEW intent that any matching app may handle. It
 * replies "SUCCESS" under "value" once startActivity returns, or "ERROR" under "error" on failure.
 */
package app.action

import android.content.Intent
import android.net.Uri
import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

@WorkerThread
class OpenUriAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {


    override fun run() {
        try {
            // The key read here is "url", while the sibling actions read "uri".
            val uri = arguments["url"].asString
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            getActivity().startActivity(intent)
            //Response status
            getResponse().addProperty("value", "SUCCESS")
            sendResponse(getResponse())
        } catch (e: Exception) {
            // Reached when "url" is missing or no installed activity can handle the intent.
            e.printStackTrace()
            getResponse().addProperty("error", "ERROR")
            sendResponse(getResponse())
        }
    }
}
