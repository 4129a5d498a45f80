// Stand-in (stubs/): the Flutter engine's Dart executor. The Dart VM is a host engine that is not
// served here, so this one only carries method calls between the two sides of a channel: the
// platform side (MethodChannel handlers) and the Dart side, played by whoever calls callFromDart
// and setDartHandler (a test, or the README's runner).
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DartExecutor {
    private val platformHandlers = HashMap<String, MethodChannel.MethodCallHandler>()
    private val dartHandlers = HashMap<String, MethodChannel.MethodCallHandler>()

    internal fun setPlatformHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) platformHandlers.remove(channel) else platformHandlers[channel] = handler
    }

    internal fun callDart(channel: String, call: MethodCall, result: MethodChannel.Result?) {
        dartHandlers[channel]?.onMethodCall(call, result ?: MethodChannel.Result { })
    }

    /** Dart's side: calls a method on the platform side of [channel]; false when nothing handles it. */
    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result): Boolean {
        val handler = platformHandlers[channel] ?: return false
        handler.onMethodCall(call, result)
        return true
    }

    /** Dart's side: receives what the platform side of [channel] sends with invokeMethod. */
    fun setDartHandler(channel: String, handler: MethodChannel.MethodCallHandler) {
        dartHandlers[channel] = handler
    }
}
