// Stand-in (stubs/) for ShareSDK (a sign-in service, not served here): the platforms by name.
package cn.sharesdk.framework

object ShareSDK {
    private val platforms = HashMap<String, Platform>()

    @JvmStatic
    fun getPlatform(name: String): Platform = platforms.getOrPut(name) { Platform(name) }
}
