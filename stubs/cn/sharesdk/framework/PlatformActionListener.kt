// Stand-in (stubs/) for ShareSDK (a sign-in service, not served here): a platform action's outcome.
package cn.sharesdk.framework

interface PlatformActionListener {
    fun onComplete(platform: Platform?, action: Int, data: HashMap<String, Any>?)
    fun onError(platform: Platform?, action: Int, throwable: Throwable?)
    fun onCancel(platform: Platform?, action: Int)
}
