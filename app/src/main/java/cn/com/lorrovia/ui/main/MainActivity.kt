/*
 * Hosts the Flutter side and relays native broadcasts to Dart. onCreate attaches
 * FlutterBridgePlugin to dartExecutor to get the MethodChannel, then registers one receiver for
 * every action in dartMethods. Each received broadcast is mapped to a Dart method name and invoked
 * with its "arguments" string extra. The receiver is unregistered in onDestroy.
 */
package cn.com.lorrovia.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.constants.FunctionNames
import app.flutter.FlutterBridgePlugin
import app.intent.IntentActions
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter 宿主页面：Dart 通过 FlutterBridgePlugin 的 channel 调用原生方法，原生的广播转发给 Dart
 */
class MainActivity : FragmentActivity() {

    /**
     * This field is public and is reached from outside the class: the test helpers send calls on
     * it as Dart would.
     */
    val dartExecutor = DartExecutor()

    private lateinit var methodChannel: MethodChannel

    /** Each broadcast calls the same-named method on Dart's side. */
    private val dartMethods = mapOf(
        IntentActions.ACTION_FLUTTER_SETUP to FunctionNames.FLUTTER_SETUP,
        IntentActions.ACTION_GOTO_FLUTTER_PAGE to FunctionNames.GOTO_FLUTTER_PAGE,
        IntentActions.ACTION_GOTO_FLUTTER_PAGES to FunctionNames.GOTO_FLUTTER_PAGES,
        IntentActions.ACTION_SHOW_CARD_PAGE to FunctionNames.SHOW_CARD_PAGE_AFTER_TRANSITION,
        IntentActions.ACTION_FLUTTER_WEBVIEW_BANNER_JUMP to FunctionNames.FLUTTER_WEBVIEW_BANNER_JUMP
    )

    private val flutterReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent, or an action that is not in the map, ends here without touching the
            // channel.
            val method = dartMethods[intent?.action] ?: return
            // A missing extra is passed to Dart as null.
            methodChannel.invokeMethod(method, intent?.getStringExtra("arguments"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The channel is assigned before the receiver is registered, so onReceive never reads the
        // lateinit field while it is unset.
        methodChannel = FlutterBridgePlugin.attach(this, dartExecutor)
        val filter = IntentFilter()
        dartMethods.keys.forEach { filter.addAction(it) }
        registerReceiver(flutterReceiver, filter)
    }

    override fun onDestroy() {
        unregisterReceiver(flutterReceiver)
        super.onDestroy()
    }
}
