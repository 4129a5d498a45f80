/*
 * Routes a method name from a caller to a native action. Each recognised name builds a new action
 * object from the activity, the JSON arguments and the callback, then hands it to
 * MainThreadExecutor through either executeTask or postToMain. The router never reads the
 * arguments and never calls the callback itself. Parsing, the work and the reply all belong to the
 * action it creates. Each branch fixes which of the two scheduling paths its name uses, so moving
 * a name to the other path changes how the action is run without touching the action class.
 */
package app.bridge

import androidx.fragment.app.FragmentActivity
import app.action.*
import app.dispatch.MainThreadExecutor
import com.google.gson.JsonObject

/**
 * Holds no fields, so concurrent calls do not share state and every call builds new action
 * instances. Nothing is cached or reused between calls, and any state an action needs must come
 * from the activity or the arguments passed in.
 */
object NativeMethodRouter {
    /**
     * Matches methodName by exact, case-sensitive string comparison against the branches below, so
     * a null name or a variant spelling such as "getappversion" matches nothing. argumentsJson
     * reaches the action unchanged, so a missing or mistyped key only shows up inside that action.
     * The method returns as soon as the action is scheduled, and the result reaches the caller
     * only through callback.
     */
    fun dispatchMethod(
        methodName: String?,
        activity: FragmentActivity,
        argumentsJson: JsonObject,
        callback: StringCallback
    ) {
        // The when has no else branch, so an unknown name schedules nothing and callback is never
        // invoked; if the callback is a ResultCallbackImpl, success is never sent for that call.
        // One action class can serve two names with different scheduling: "isAppInstalled" sends
        // CheckAppInstalledAction through postToMain, while "checkIfAppInstalled" sends the same
        // class through executeTask. To add a method, add a branch, pick one of the two
        // MainThreadExecutor paths and pass the same three arguments. A duplicated name would
        // never be reached, because when takes the first matching branch.
        when (methodName) {
            "getAppVersion" -> MainThreadExecutor.executeTask(
                GetAppVersionTask(activity, argumentsJson, callback)
            )

            "clearStorage" -> MainThreadExecutor.executeTask(
                SaveKeyAction(activity, argumentsJson, callback)
            )

            "getStorage" -> MainThreadExecutor.executeTask(
                GetStoredValue(activity, argumentsJson, callback)
            )

            "setStorage" -> MainThreadExecutor.executeTask(
                SetStorageTask(activity, argumentsJson, callback)
            )

            "takePhoto" -> MainThreadExecutor.postToMain(
                TakePhoto(activity, argumentsJson, callback)
            )

            "setScreenBrightness" -> MainThreadExecutor.postToMain(
                SetBrightness(activity, argumentsJson, callback)
            )

            "getScreenBrightness" -> MainThreadExecutor.executeTask(
                GetBrightnessTask(activity, argumentsJson, callback)
            )

            "getContactPhoneNumber" -> MainThreadExecutor.postToMain(
                PickContactTask(activity, argumentsJson, callback)
            )

            "makeCall" -> MainThreadExecutor.postToMain(
                CallPhone(activity, argumentsJson, callback)
            )

            "checkPushNotificationUsability" -> MainThreadExecutor.postToMain(
                CheckNotificationAction(activity, argumentsJson, callback)
            )

            "openSetting" -> MainThreadExecutor.postToMain(
                NativeCallAction(activity, argumentsJson, callback)
            )

            "shortcutForMemberBarCode" -> MainThreadExecutor.executeTask(
                CreateMemberShortcut(activity, argumentsJson, callback)
            )

            "doPay" -> MainThreadExecutor.postToMain(
                OpenAppAction(activity, argumentsJson, callback)
            )

            "setStatusBarTextColor" -> MainThreadExecutor.executeTask(
                ThemeAction(activity, argumentsJson, callback)
            )

            "thirdPartiesInit" -> MainThreadExecutor.executeTask(
                InitAnalytics(activity, argumentsJson, callback)
            )

            "launchMiniProgram" -> MainThreadExecutor.postToMain(
                MiniProgramLaunch(activity, argumentsJson, callback)
            )

            "flutterSetup" -> MainThreadExecutor.executeTask(
                FlutterSetupAction(activity, argumentsJson, callback)
            )

            "gotoFlutterPage" -> MainThreadExecutor.executeTask(
                GotoFlutterPage(activity, argumentsJson, callback)
            )

            "gotoFlutterPages" -> MainThreadExecutor.executeTask(
                GotoFlutterPages(activity, argumentsJson, callback)
            )

            "showCardPageAfterTransition" -> MainThreadExecutor.executeTask(
                ShowCardPage(activity, argumentsJson, callback)
            )

            "scanCode" -> MainThreadExecutor.postToMain(
                ScanBarcodeAction(activity, argumentsJson, callback)
            )

            "selectImage" -> MainThreadExecutor.executeTask(
                PickImageAction(activity, argumentsJson, callback)
            )

            "openWebPage" -> MainThreadExecutor.executeTask(
                SecondaryWebViewAction(activity, argumentsJson, callback)
            )

            "closeWebPage" -> MainThreadExecutor.executeTask(
                CloseWebPageAction(activity, argumentsJson, callback)
            )

            "clearCache" -> MainThreadExecutor.executeTask(
                ClearCacheAction(activity, argumentsJson, callback)
            )

            "cacheSize" -> MainThreadExecutor.executeTask(
                GetCacheSizeTask(activity, argumentsJson, callback)
            )

            "getLocation" -> MainThreadExecutor.postToMain(
                GetLocationTask(activity, argumentsJson, callback)
            )

            "checkLocationPermission" -> MainThreadExecutor.postToMain(
                LocationPermissionAction(activity, argumentsJson, callback)
            )

            "agreeTencentLocationPolicy" -> MainThreadExecutor.executeTask(
                TencentPrivacyAction(activity, argumentsJson, callback)
            )

            "navigateWithTencentWebMap" -> MainThreadExecutor.executeTask(
                OpenWebPageAction(activity, argumentsJson, callback)
            )

            "navigateWithBaiDuMap" -> MainThreadExecutor.executeTask(
                OpenUri(activity, argumentsJson, callback)
            )

            "navigateWithGaoDeMap" -> MainThreadExecutor.executeTask(
                OpenAmapAction(activity, argumentsJson, callback)
            )

            "openApp" -> MainThreadExecutor.executeTask(
                CheckSchemeAction(activity, argumentsJson, callback)
            )

            "isAppInstalled" -> MainThreadExecutor.postToMain(
                CheckAppInstalledAction(activity, argumentsJson, callback)
            )

            "openInOuterBrowser" -> MainThreadExecutor.executeTask(
                OpenUriAction(activity, argumentsJson, callback)
            )

            "checkIfAppInstalled" -> MainThreadExecutor.executeTask(
                CheckAppInstalledAction(activity, argumentsJson, callback)
            )

            "openWebPageWithoutUrl" -> MainThreadExecutor.executeTask(
                OpenWebActivityAction(activity, argumentsJson, callback)
            )

            "flutterWebviewBannerJump" -> MainThreadExecutor.executeTask(
                BannerJumpTask(activity, argumentsJson, callback)
            )

            "agreeMobSDKPolicy" -> MainThreadExecutor.executeTask(
                PrivacyPolicyAction(activity, argumentsJson, callback)
            )

            "shareByWechatMoment" -> MainThreadExecutor.postToMain(
                ShareContentTask(activity, argumentsJson, callback)
            )

            "shareMiniProgramByWechatMessage" -> MainThreadExecutor.executeTask(
                ShareMiniProgramTask(activity, argumentsJson, callback)
            )

            "shareByWechatMessage" -> MainThreadExecutor.postToMain(
                ShareImageTask(activity, argumentsJson, callback)
            )

            "weChatPay" -> MainThreadExecutor.executeTask(
                WeChatPay(activity, argumentsJson, callback)
            )

            "openScanCodePurchase" -> MainThreadExecutor.postToMain(
                ScanStoreQrAction(activity, argumentsJson, callback)
            )

            "aliPay" -> MainThreadExecutor.executeTask(
                PayOrderAction(activity, argumentsJson, callback)
            )

            "wechatLogin" -> MainThreadExecutor.postToMain(
                WeChatLogin(activity, argumentsJson, callback)
            )

            "gotoAppStoreRating" -> MainThreadExecutor.executeTask(
                DismissPageAction(activity, argumentsJson, callback)
            )

            "gotoAppStore" -> MainThreadExecutor.executeTask(
                FinishPageAction(activity, argumentsJson, callback)
            )

            "showNotification" -> MainThreadExecutor.postToMain(
                ShowNotification(
                    activity,
                    argumentsJson,
                    callback
                )
            )
        }
    }
}
