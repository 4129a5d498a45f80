/*
 * Starts WebActivity with no extras and plays a slide-up transition. The arguments are ignored and
 * no response is sent.
 */
package app.action

import android.content.Intent
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import cn.com.lorrovia.R
import cn.com.lorrovia.ui.web.WebActivity
import com.google.gson.JsonObject

class OpenWebActivityAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {


    override fun run() {
        try {
            val intent = Intent(getActivity(), WebActivity::class.java)
            getActivity().startActivity(intent)
            // The transition must follow startActivity to apply to this launch. It uses the
            // up/down pair, where OpenWebPageAction uses the right/left pair.
            getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
