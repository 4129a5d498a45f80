/*
 * Registers a Flutter MethodChannel on the given Dart executor, parses each call's string argument
 * as a JSON object, logs it and passes it to NativeMethodRouter with a ResultCallbackImpl wrapping
 * the Flutter result. attach builds the plugin, whose init stores the channel in the shared
 * companion field, and returns that channel.
 */
package app.flutter

import androidx.fragment.app.FragmentActivity
import app.bridge.NativeMethodRouter
import app.bridge.ResultCallbackImpl
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import logging.core.Logger

/**
 * 和dart通信的MethodChannel
 */
class FlutterBridgePlugin private constructor(
    private val activity: FragmentActivity,
    dartExecutor: DartExecutor
): MethodChannel.MethodCallHandler {
    companion object {
        private const val CHANNEL_NAME = "lawson.flutter_bridge.channel"
        private lateinit var methodChannel: MethodChannel

        fun attach(activity: FragmentActivity, dartExecutor: DartExecutor): MethodChannel {
            // The instance is not kept here; the channel holds it as its call handler.
            FlutterBridgePlugin(activity, dartExecutor)
            return methodChannel
        }
    }

    init {
        methodChannel = MethodChannel(dartExecutor, CHANNEL_NAME)
        methodChannel.setMethodCallHandler(this)
    }

    override fun onMethodCall(methodCall: MethodCall, result: MethodChannel.Result) {
        val methodName = methodCall.method
        // Arguments must be a JSON-object string or null; any other type or JSON shape throws.
        val argumentsString = methodCall.arguments as String?
        val argumentsJson = if (argumentsString != null)
            JsonParser.parseString(argumentsString).asJsonObject else JsonObject()
        Logger.e("methodName: $methodName, argumentsString: $argumentsString")

        NativeMethodRouter.dispatchMethod(
            methodName = methodName,
            activity = activity,
            argumentsJson = argumentsJson,
            callback = ResultCallbackImpl(result)
        )
    }
}
