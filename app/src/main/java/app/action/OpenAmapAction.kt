/*
 * Opens the "uri" argument as an ACTION_VIEW intent limited to one fixed app package. No response
 * is sent on success or on failure.
 */
package app.action

import android.content.Intent
import android.net.Uri
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

class OpenAmapAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {


    override fun run() {
        try {
            val uri = arguments["uri"].asString
            // setPackage limits resolution to that single package, so if it is absent
            // startActivity throws and the catch only prints the trace.
            val intent = Intent().setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT).setData(Uri.parse(uri)).setPackage("com.autonavi.minimap")
            getActivity().startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
