/*
 * Starts the application: a static reference to the instance is stored, then the utility library,
 * crash collection with a lifecycle callback, Umeng pre-initialization and the default
 * configuration are set up, in that order.
 */
package cn.com.lorrovia.application

import android.annotation.SuppressLint
import android.content.Context
import androidx.multidex.MultiDex
import app.crash.CrashGuard
import com.blankj.utilcode.util.Utils
import com.umeng.commonsdk.UMConfigure
import io.flutter.app.FlutterApplication
import lib.config.core.AppConfig
import lib.config.core.defaults.DefaultConfig

class App : FlutterApplication() {

    companion object {
        /**
         * Reading this before onCreate assigns it throws, since a lateinit property has no default
         * value.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: App

        fun getInstance(): App = context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        context = this

        // 内置工具类
        initUtils()

        // crash 收集器
        CrashGuard.install()
        registerActivityLifecycleCallbacks(CrashGuard.ForegroundTracker)

        // 预初始化umeng
        initUmeng()

        // 初始化默认的配置
        initDefaultConfig()
    }

    private fun initDefaultConfig() {
        AppConfig.setup(this)
        AppConfig.config = DefaultConfig()
    }

    private fun initUtils() {
        Utils.init(this)
    }

    private fun initUmeng() {
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "UMeng")
    }
}
