/*
 * Hands the activity to NativeHelper.call and ignores the arguments. No response is ever sent, and
 * exceptions from the call are not caught here.
 */
package app.action

import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import app.platform.util.NativeHelper
import com.google.gson.JsonObject

class NativeCallAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {


    override fun run() {
        NativeHelper.call(getActivity())
    }
}
