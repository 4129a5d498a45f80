/*
 * Opens a store or app page through a VIEW intent. The two store methods check the same fixed list
 * of store packages in the same order, aim the intent at the first one installed, and let only the
 * last entry rewrite the URI into its own scheme. openUri builds an intent from a caller's URI
 * and/or package and starts it from App.getInstance(). The store methods swallow every exception
 * and return nothing, while openUri reports whether an activity was started.
 */
package app.platform.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.NonNull
import androidx.fragment.app.FragmentActivity
import cn.com.lorrovia.application.App
import com.blankj.utilcode.util.AppUtils

object MarketHelper {

    /**
     * The intent always targets this app's fixed id. When no store can be found or started, the
     * exception is printed and the caller is not told.
     */
    fun openMarket(@NonNull activity: Activity) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // This stays the value sent to every store except the last one in the list, which
            // replaces it.
            var uri = "market://details?id=cn.com.lorrovia"
            // The first installed store in this order wins. If none is installed, no package is
            // set and any handler of the URI may open it.
            when {
                // The conditions are tested top to bottom and stop at the first installed package,
                // so there are up to 21 installed-app lookups per call.
                AppUtils.isAppInstalled("com.xiaomi.market") -> intent.`package` = "com.xiaomi.market"
                AppUtils.isAppInstalled("com.meizu.mstore") -> intent.`package` = "com.meizu.mstore"
                AppUtils.isAppInstalled("com.bbk.appstore") -> intent.`package` = "com.bbk.appstore"
                AppUtils.isAppInstalled("com.smartisan.appstore") -> intent.`package` = "com.smartisan.appstore"
                AppUtils.isAppInstalled("com.huawei.appmarket") -> intent.`package` = "com.huawei.appmarket"
                AppUtils.isAppInstalled("com.lenovo.leos.appstore") -> intent.`package` = "com.lenovo.leos.appstore"
                AppUtils.isAppInstalled("com.oppo.market") -> intent.`package` = "com.oppo.market"
                AppUtils.isAppInstalled("zte.com.market") -> intent.`package` = "zte.com.market"
                AppUtils.isAppInstalled("com.wandoujia.phoenix2") -> intent.`package` = "com.wandoujia.phoenix2"
                AppUtils.isAppInstalled("com.dragon.android.pandaspace") -> intent.`package` = "com.dragon.android.pandaspace"
                AppUtils.isAppInstalled("com.hiapk.marketpho") -> intent.`package` = "com.hiapk.marketpho"
                AppUtils.isAppInstalled("com.yingyonghui.market") -> intent.`package` = "com.yingyonghui.market"
                AppUtils.isAppInstalled("com.mappn.gfan") -> intent.`package` = "com.mappn.gfan"
                AppUtils.isAppInstalled("cn.goapk.market") -> intent.`package` = "cn.goapk.market"
                AppUtils.isAppInstalled("com.baidu.appsearch") -> intent.`package` = "com.baidu.appsearch"
                AppUtils.isAppInstalled("com.qihoo.appstore") -> intent.`package` = "com.qihoo.appstore"
                AppUtils.isAppInstalled("com.pp.assistant") -> intent.`package` = "com.pp.assistant"
                AppUtils.isAppInstalled("com.taobao.appcenter") -> intent.`package` = "com.taobao.appcenter"
                AppUtils.isAppInstalled("com.tencent.android.qqdownloader") -> intent.`package` = "com.tencent.android.qqdownloader"
                AppUtils.isAppInstalled("com.coolapk.market") -> intent.`package` = "com.coolapk.market"
                // This entry is last, so its own URI scheme is used only when none of the 20
                // packages above it is installed.
                AppUtils.isAppInstalled("com.sec.android.app.samsungapps") -> {
                    intent.`package` = "com.sec.android.app.samsungapps"
                    uri = "samsungapps://ProductDetail/cn.com.lorrovia"
                }
            }
            // The data is set after the when block, so the URI chosen by the last branch is the
            // one parsed.
            intent.data = Uri.parse(uri)
            // Starts the store in its own task rather than on top of this activity's stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow as openMarket, but the URI comes from the caller. Failures are printed, not
     * returned.
     */
    fun openAppStoreDetail(@NonNull activity: FragmentActivity, @NonNull url: String) {
        try {
            // An empty URL returns before any intent is built or started.
            if (TextUtils.isEmpty(url)) return
            val intent = Intent(Intent.ACTION_VIEW)
            var uri = url
            // The same store order as openMarket applies. Every store except Samsung receives the
            // caller's URL unchanged.
            when {
                AppUtils.isAppInstalled("com.xiaomi.market") -> intent.`package` = "com.xiaomi.market"
                AppUtils.isAppInstalled("com.meizu.mstore") -> intent.`package` = "com.meizu.mstore"
                AppUtils.isAppInstalled("com.bbk.appstore") -> intent.`package` = "com.bbk.appstore"
                AppUtils.isAppInstalled("com.smartisan.appstore") -> intent.`package` = "com.smartisan.appstore"
                AppUtils.isAppInstalled("com.huawei.appmarket") -> intent.`package` = "com.huawei.appmarket"
                AppUtils.isAppInstalled("com.lenovo.leos.appstore") -> intent.`package` = "com.lenovo.leos.appstore"
                AppUtils.isAppInstalled("com.oppo.market") -> intent.`package` = "com.oppo.market"
                AppUtils.isAppInstalled("zte.com.market") -> intent.`package` = "zte.com.market"
                AppUtils.isAppInstalled("com.wandoujia.phoenix2") -> intent.`package` = "com.wandoujia.phoenix2"
                AppUtils.isAppInstalled("com.dragon.android.pandaspace") -> intent.`package` = "com.dragon.android.pandaspace"
                AppUtils.isAppInstalled("com.hiapk.marketpho") -> intent.`package` = "com.hiapk.marketpho"
                AppUtils.isAppInstalled("com.yingyonghui.market") -> intent.`package` = "com.yingyonghui.market"
                AppUtils.isAppInstalled("com.mappn.gfan") -> intent.`package` = "com.mappn.gfan"
                AppUtils.isAppInstalled("cn.goapk.market") -> intent.`package` = "cn.goapk.market"
                AppUtils.isAppInstalled("com.baidu.appsearch") -> intent.`package` = "com.baidu.appsearch"
                AppUtils.isAppInstalled("com.qihoo.appstore") -> intent.`package` = "com.qihoo.appstore"
                AppUtils.isAppInstalled("com.pp.assistant") -> intent.`package` = "com.pp.assistant"
                AppUtils.isAppInstalled("com.taobao.appcenter") -> intent.`package` = "com.taobao.appcenter"
                AppUtils.isAppInstalled("com.tencent.android.qqdownloader") -> intent.`package` = "com.tencent.android.qqdownloader"
                AppUtils.isAppInstalled("com.coolapk.market") -> intent.`package` = "com.coolapk.market"
                AppUtils.isAppInstalled("com.sec.android.app.samsungapps") -> {
                    intent.`package` = "com.sec.android.app.samsungapps"
                    // Samsung's store takes the part after the first '=' as the product id
                    val productId = url.substring(url.indexOf("=") + 1)
                    uri = "samsungapps://ProductDetail/$productId"
                }
            }
            // Uri.parse does not validate, so a malformed URL reaches startActivity as it is.
            intent.data = Uri.parse(uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false when both arguments are null or empty, or when no activity handles the intent.
     * Only ActivityNotFoundException is caught, so any other exception from startActivity reaches
     * the caller.
     */
    fun openUri(uri: String?, packageName: String?): Boolean {
        // Either value is enough. A package with no URI gives a VIEW intent aimed at that app with
        // no data.
        val openable = !uri.isNullOrEmpty() || !packageName.isNullOrEmpty()
        if (openable) {
            val intent = Intent(Intent.ACTION_VIEW)
            // Each value is applied on its own, so a URI alone lets any matching handler open it.
            if (!uri.isNullOrEmpty()) {
                intent.data = Uri.parse(uri)
            }
            if (!packageName.isNullOrEmpty()) {
                intent.`package` = packageName
            }
            // Started from the application context, so it needs its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                // If no activity matches, for example when the package is not installed or cannot
                // handle the URI, the catch below turns that into false.
                App.getInstance().startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // This returns early, skipping the final return of openable.
                return false
            }
        }
        // True means an activity was started for the intent.
        return openable
    }
}
