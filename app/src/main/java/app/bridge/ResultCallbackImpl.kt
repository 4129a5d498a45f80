/*
 * Forwards each string result to a Flutter MethodChannel.Result as success, logging it first and
 * posting the reply through MainThreadExecutor; a null result discards it.
 */
package app.bridge

import app.dispatch.MainThreadExecutor
import io.flutter.plugin.common.MethodChannel
import timber.log.Timber

class ResultCallbackImpl(private val result: MethodChannel.Result?) : StringCallback {
    override fun onData(data: String?) {
        Timber.e("onResult: $data")
        MainThreadExecutor.postFunctionToMain {
            result?.success(data)
        }
    }

}
