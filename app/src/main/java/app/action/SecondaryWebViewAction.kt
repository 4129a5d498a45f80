/*
 * Opens a URL in WebActivity and, unlike the other web actions, replies only when a broadcast
 * brings back the page's load result. run registers the receiver on the activity before launching,
 * so an early result broadcast can still be caught. The receiver turns the "loadResult" extra into
 * a success or error reply. Both reply helpers unregister the receiver, so it stops listening
 * after the first result it handles.
 */
package app.action

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import cn.com.lorrovia.R
import cn.com.lorrovia.ui.web.WebActivity
import com.google.gson.JsonObject
import logging.core.Logger

/**
 * 打开 secondary webview
 *
 */
class SecondaryWebViewAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    /**
     * Puts the message, possibly null, under "error", sends it, logs and stops listening.
     */
    private fun sendError(errorMsg: String?) {
        getResponse().addProperty("error", errorMsg)
        sendResponse(getResponse())
        Logger.e("sendError")
        getActivity().unregisterReceiver(receiver)
    }

    /**
     * Takes a message parameter and hides BaseAction.sendSuccess inside this class. Like
     * sendError, it replies and then unregisters the receiver.
     */
    private fun sendSuccess(successMsg: String) {
        getResponse().addProperty("value", successMsg)
        sendResponse(getResponse())
        Logger.e("sendSuccess")
        getActivity().unregisterReceiver(receiver)
    }

    /**
     * Only the exact text "SUCCESS" counts as success. Any other loadResult, such as "TIMEOUT", is
     * returned as the error value, and a null intent or missing extra gives a JSON null error.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            var loadResult: String? = null
            if (intent != null) {
                loadResult = intent.getStringExtra(EXTRA_LOAD_RESULT)
            }
            if (loadResult == "SUCCESS") {
                sendSuccess("SUCCESS")
            } else {
                sendError(loadResult)
            }
        }
    }

    override fun run() {
        // Registration comes before the arguments are read. A missing key therefore reaches the
        // catch with the receiver already registered, and sendError then unregisters it.
        try {
            //register recv with filter
            getActivity().registerReceiver(receiver, RESULT_FILTER)
            //get param
            val showTitleBar = arguments["isShowTitleBar"].asBoolean

            //get param
            val url = arguments["url"].asString

            // Create intent to pass data and then to go to web page activity.
            val intent = Intent(getActivity(), WebActivity::class.java)
            // Builds the same nested "data" Bundle as OpenWebPageAction, but the title-bar flag
            // comes from the arguments.
            val bundle = Bundle()
            bundle.putBoolean("isShowTitleBar", showTitleBar)
            bundle.putString("url", url)
            intent.putExtra("data", bundle)
            getActivity().startActivity(intent)
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } catch (e: Exception) {
            // Covers missing or mistyped arguments and a failed launch, replying with "ERROR".
            e.printStackTrace()
            sendError("ERROR")
        }
    }

    /**
     * The sender of the result broadcast must use this exact action string and the "loadResult"
     * extra. getResultFilter exposes the same filter instance outside the class.
     */
    companion object {
        const val EXTRA_LOAD_RESULT = "loadResult"
        private val RESULT_FILTER = IntentFilter("lawson.intent.action.ACTION_SECONDARY_WEBVIEW_LOADING_RESULT")
        fun getResultFilter() = RESULT_FILTER
    }
}
