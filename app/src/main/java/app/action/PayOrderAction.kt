/*
 * Passes an order string to PayHelper.payOrder and returns its result, converted by Gson into a
 * JSON tree, under "value". Any exception yields "ERROR" under "error".
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.WorkerThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import app.platform.util.PayHelper
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * This action is using for pay process
 *
 */
@WorkerThread
class PayOrderAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?)
    : BaseAction(activity, callback) {

    override fun run() {
        try {
            val orderInfoElement = arguments.get("orderInfo")
            // A JSON null "orderInfo" is replaced by the literal text "orderInfo". A missing key
            // makes orderInfoElement null, so isJsonNull throws and the error reply is sent.
            val orderInfo = if (orderInfoElement.isJsonNull) {
                "orderInfo"
            } else {
                orderInfoElement.asString
            }
            val result = PayHelper.payOrder(getActivity(), orderInfo)
            // toJsonTree keeps the result's structure, so "value" may hold an object rather than a
            // string.
            val res = Gson().toJsonTree (result)
            getResponse().add("value", res)
            sendResponse(getResponse())
        } catch (e: Exception) {
            getResponse().addProperty("error", "ERROR")
            sendResponse(getResponse())
        }
    }
}
