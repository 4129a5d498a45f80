/*
 * Opens the "uri" argument inside WebActivity with the title bar shown and a slide-in-from-right
 * transition. Nothing is sent to the callback, even on failure.
 */
package app.action

import android.content.Intent
import android.os.Bundle
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import cn.com.lorrovia.R
import cn.com.lorrovia.ui.web.WebActivity
import com.google.gson.JsonObject

class OpenWebPageAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {


    override fun run() {
        try {
            // A missing "uri" throws here, before any activity is started.
            val uri = arguments["uri"].asString
            // Create intent to pass data and then to go to web page activity.
            val intent = Intent(getActivity(), WebActivity::class.java)
            // WebActivity reads its settings from a Bundle nested under the "data" extra, with
            // keys "isShowTitleBar" and "url". SecondaryWebViewAction builds the same shape.
            val bundle = Bundle()
            bundle.putBoolean("isShowTitleBar", true)
            bundle.putString("url", uri)
            intent.putExtra("data", bundle)
            getActivity().startActivity(intent)
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
