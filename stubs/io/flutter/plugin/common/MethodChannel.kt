// Stand-in (stubs/): Flutter's MethodChannel over the Dart executor stand-in: the platform side
// registers its handler and calls Dart's side with invokeMethod.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.DartExecutor

class MethodChannel(private val messenger: DartExecutor, private val name: String) {

    fun interface Result {
        fun success(result: Any?)
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setPlatformHandler(name, handler)
    }

    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.callDart(name, MethodCall(method, arguments), callback)
    }
}
