/*
 * Central list of intent action strings that tag intents carrying results and navigation requests;
 * sender and receiver must use the same constant, because matching is by exact string.
 */
package app.intent

/**
 * The values follow no single pattern, since some repeat ACTION_ inside the string and some do
 * not. Always reference the constant rather than rebuilding the string from its name.
 */
object IntentActions {
    const val ACTION_SCAN_CODE_RESULT = "lawson.intent.action.SEND_SCAN_CODE_RESULT"//扫一扫回调
    const val ACTION_PICK_CONTACT_RESULT = "lawson.intent.action.SEND_PICK_CONTACT_RESULT"//选择联系人回调
    const val ACTION_PICK_IMAGE_RESULT = "lawson.intent.action.ACTION_SEND_PICK_IMAGE_RESULT"//选择照片回调
    const val ACTION_TAKE_PHOTO_RESULT = "lawson.intent.action.SEND_TAKE_PHOTO_RESULT"//拍照后回调
    const val ACTION_CLOSE_WEB_PAGE = "lawson.intent.action.ACTION_CLOSE_WEB_PAGE"//关闭当前网页
    const val ACTION_SHOW_CARD_PAGE = "lawson.intent.action.ACTION_SHOW_CARD_PAGE"//显示卡券

    const val ACTION_SECONDARY_WEBVIEW_LOADING_RESULT = "lawson.intent.action.ACTION_SECONDARY_WEBVIEW_LOADING_RESULT"

    const val ACTION_GOTO_FLUTTER_PAGE = "lawson.intent.action.ACTION_GOTO_FLUTTER_PAGE"//跳转flutter页面
    const val ACTION_GOTO_FLUTTER_PAGES = "lawson.intent.action.ACTION_GOTO_FLUTTER_PAGES"//跳转flutter页面
    const val ACTION_FLUTTER_WEBVIEW_BANNER_JUMP = "lawson.intent.action.ACTION_FLUTTER_WEBVIEW_BANNER_JUMP"
    const val ACTION_FLUTTER_SETUP = "lawson.intent.action.ACTION_FLUTTER_SETUP"

    const val ACTION_WECHAT_PAY_RESULT = "lawson.intent.action.ACTION_WECHAT_PAY_RESULT"
}
