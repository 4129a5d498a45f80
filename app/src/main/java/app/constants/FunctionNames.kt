/*
 * Lists the function-name strings that a web page sends in a bridge payload's functionName field
 * or that Flutter sends as a MethodCall name; either path hands the string to
 * NativeMethodRouter.dispatchMethod. The values form the protocol with the page and Dart side, so
 * any change to a value must be matched there, while the constant names are only Kotlin
 * references.
 */
package app.constants

/**
 * 方法名集合
 */
object FunctionNames {
    const val SRS_BRIDGE = "srsBridge"

    // 缓存相关
    const val GET_STORAGE = "getStorage"           // 获取存储
    const val SET_STORAGE = "setStorage"           // 设置存储
    /**
     * Shares its Chinese comment with CLEAR_CACHE, but the two are different strings and reach the
     * router separately.
     */
    const val CLEAR_STORAGE = "clearStorage"       // 清除缓存
    // 屏幕相关
    const val GET_SCREEN_BRIGHTNESS = "getScreenBrightness" // 获取屏幕亮度
    const val SET_SCREEN_BRIGHTNESS = "setScreenBrightness" // 设置屏幕亮度
    // 系统相关
    const val OPEN_IN_OUTER_BROWSER = "openInOuterBrowser" // 使用外部浏览器打开url
    const val CHECK_PUSH_NOTIFICATION_USABILITY = "checkPushNotificationUsability" // 校验通知是否允许
    const val SELECT_IMAGE = "selectImage"               // 选择图片
    /**
     * Distinct from IS_APP_INSTALLED below despite the similar purpose; both strings exist as
     * separate names.
     */
    const val CHECK_IF_APP_INSTALLED = "checkIfAppInstalled"   // 校验应用是否被安装
    const val SET_STATUS_BAR_TEXT_COLOR = "setStatusBarTextColor"   // 设置状态栏字样颜色
    const val GET_CONTACT_PHONE_NUMBER = "getContactPhoneNumber" // 联系人
    const val SCAN_CODE = "scanCode"
    // 定位相关
    const val GET_LOCATION = "getLocation"             // 获取定位
    const val CHECK_LOCATION_PERMISSION = "checkLocationPermission" // 校验定位权限
    // 交易相关
    const val DO_PAY = "doPay"                       // 通用支付接口
    // 清除数据相关
    const val CLEAR_CACHE = "clearCache"             // 清除缓存
    // 获取版本
    const val GET_APP_VERSION = "getAppVersion"        // 获取版本
    const val CACHE_SIZE = "cacheSize"               // 缓存大小
    const val ALI_PAY = "aliPay"                    // 阿里支付
    const val OPEN_SETTING = "openSetting"             // 打开设置
    const val IS_APP_INSTALLED = "isAppInstalled"         // 判断app是否安装
    const val SHARE_BY_WECHAT_MOMENT = "shareByWechatMoment"   // 分享到朋友圈
    const val SHARE_BY_WECHAT_MESSAGE = "shareByWechatMessage" // 分享给朋友
    const val SHARE_MINI_PROGRAM_BY_WECHAT_MESSAGE = "shareMiniProgramByWechatMessage" // 分享小程序
    const val LAUNCH_MINI_PROGRAM = "launchMiniProgram"        // 打开小程序
    const val OPEN_APP = "openApp"                      // 打开app
    const val TAKE_PHOTO = "takePhoto"                   // 照相
    const val MAKE_CALL = "makeCall"                   // 打电话
    const val OPEN_WEB_PAGE = "openWebPage"              // 跳转常规webview(需要url)
    const val OPEN_WEB_PAGE_WITHOUT_URL = "openWebPageWithoutUrl" // 跳转常规webview(不需要url)
    const val SHOW_NOTIFICATION = "showNotification"         // 发起通知
    const val WECHAT_LOGIN = "wechatLogin"                // 微信授权
    const val SHOW_CARD_PAGE_AFTER_TRANSITION = "showCardPageAfterTransition"
    const val CLOSE_WEB_PAGE = "closeWebPage"              // 关闭H5页面
    const val FLUTTER_SETUP = "flutterSetup"              // flutter初始化
    /**
     * BridgeRequest checks for this value after dispatch and then broadcasts the close-web-page
     * intent; calls arriving through the Flutter channel get no such broadcast.
     */
    const val GOTO_FLUTTER_PAGE = "gotoFlutterPage"          // 跳到flutterPage
    /**
     * Only the singular GOTO_FLUTTER_PAGE triggers BridgeRequest's close-web-page broadcast, not
     * this one.
     */
    const val GOTO_FLUTTER_PAGES = "gotoFlutterPages"
    const val NAVIGATE_WITH_BAIDU_MAP = "navigateWithBaiDuMap" // 百度地图导航
    const val NAVIGATE_WITH_GAODE_MAP = "navigateWithGaoDeMap" // 高德地图导航
    const val NAVIGATE_WITH_TENCENT_WEB_MAP = "navigateWithTencentWebMap"// 腾讯地图导航
    const val FLUTTER_WEBVIEW_BANNER_JUMP = "flutterWebviewBannerJump"     // h5页面中，banner跳转回调
    const val SHORTCUT_FOR_MEMBER_BAR_CODE = "shortcutForMemberBarCode"
    const val GOTO_APP_STORE = "gotoAppStore"           // 跳转应用市场
    const val GOTO_APP_STORE_RATING = "gotoAppStoreRating"   // 跳转应用市场评分
    /**
     * The value spells weChatPay with a capital C; string comparison with == is case-sensitive, so
     * callers must match it exactly.
     */
    const val WECHAT_PAY = "weChatPay"                // 微信支付

    const val OPEN_SCAN_CODE_PURCHASE = "openScanCodePurchase"    // 跳转扫码购
    const val THIRD_PARTIES_INIT = "thirdPartiesInit"          // 第三方sdk初始化
    const val AGREE_MOB_SDK_POLICY = "agreeMobSDKPolicy"        // 同意Mob SDK协议
    const val AGREE_TENCENT_LOCATION_POLICY = "agreeTencentLocationPolicy"   // 同意腾讯定位协议
}
