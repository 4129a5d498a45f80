/*
 * Opens another installed app, or its app-store page when the app is missing. run reads
 * packageName and urlScheme from arguments. It stops early for com.tencent.mm when
 * WeChatHelper.isWeChatAvailable returns false, and hands every other case to launchAppOrMarket.
 * No response is sent on any path, and exceptions such as a missing argument are only printed.
 */
package app.action

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.Nullable
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.AppUtils
import com.google.gson.JsonObject
import app.bridge.StringCallback
import app.platform.util.MarketHelper
import wechat.share.WeChatHelper

/**
 * 打开第三方App行为类
 */
class OpenAppAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {


    override fun run() {
        try {
            val packageName: String = arguments.get("packageName").asString
            val urlScheme: String = arguments.get("urlScheme").asString
            if (packageName == "com.tencent.mm" && !WeChatHelper.isWeChatAvailable(activity)) {
                return
            }
            launchAppOrMarket(packageName, urlScheme)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 如果没装指定App则跳转应用商店，否则打开指定应用
     */
    private fun launchAppOrMarket(packageName: String, urlScheme: String) {
        // 如果安装了指定的App
        if (AppUtils.isAppInstalled(packageName)) {
            if (!TextUtils.isEmpty(urlScheme)) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlScheme))
                intent.setPackage(packageName)
                activity.startActivity(intent)
            } else {
                val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
                activity.startActivity(intent)
            }
        } else {
            // 跳转到应用商店详情页面
            val appMarketDetailUri = String.format("market://details?id=%s", packageName)
            MarketHelper.openAppStoreDetail(activity, appMarketDetailUri)
        }
    }
}
