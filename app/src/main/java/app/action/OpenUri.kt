/*
 * Parses the request's uri string as an Intent and starts it, sending no response either way.
 */
package app.action

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import app.bridge.StringCallback

import com.google.gson.JsonObject

class OpenUri(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @androidx.annotation.Nullable callback: StringCallback?
) : BaseAction(activity, callback) {
    override fun run() {
        try {
            val uri = arguments.get("uri")
            val intent = Intent.parseUri(uri.asString, 0)
            // Adding the browsable category and clearing any component or selector taken from the
            // string makes the intent resolve only by its action and data.
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.component = null
            intent.selector = null
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
