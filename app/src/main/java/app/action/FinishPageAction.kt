/*
 * Calls MarketHelper.openMarket with the host activity, then sends success unconditionally; the
 * arguments object is not read.
 */
package app.action

import app.platform.util.MarketHelper
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 跳转应用市场
 */
class FinishPageAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        MarketHelper.openMarket(activity)
        sendSuccess()
    }
}
