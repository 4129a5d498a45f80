/*
 * Base for actions that run as a Runnable against a FragmentActivity, fill one shared JsonObject
 * response and pass its JSON text to an optional string callback. Subclasses override run, which
 * does nothing here.
 */
package app.action

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

open class BaseAction(@param:NonNull @JvmField protected val activity: FragmentActivity, @param:Nullable private val callback: StringCallback?) : Runnable {
    @JvmField protected val response: JsonObject = JsonObject()

    protected fun getActivity(): FragmentActivity {
        return activity
    }

    fun getResponse(): JsonObject {
        return response
    }

    /**
     * The object is turned into text with toString before it is handed over. With a null callback
     * the reply is silently dropped.
     */
    fun sendResponse(responseJSON: JsonObject) {
        callback?.onData(responseJSON.toString())
    }

    /**
     * Writes "SUCCESS" under "value", replacing any earlier "value", then sends the shared
     * response.
     */
    fun sendSuccess() {
        response.addProperty("value", "SUCCESS")
        sendResponse(response)
    }

    override fun run() {}

}
