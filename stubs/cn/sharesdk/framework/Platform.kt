// Stand-in (stubs/) for ShareSDK (a sign-in service, not served here). Signing in can't be done
// here: showUser answers onError, unless a test's own call has set the user it returns.
package cn.sharesdk.framework

class Platform internal constructor(val name: String) {
    companion object {
        const val ACTION_USER_INFOR = 8
    }

    var platformActionListener: PlatformActionListener? = null

    /** Set only by a test's own call. */
    var user: HashMap<String, Any>? = null

    fun showUser(account: String?) {
        val data = user
        if (data != null) platformActionListener?.onComplete(this, ACTION_USER_INFOR, data)
        else platformActionListener?.onError(this, ACTION_USER_INFOR, IllegalStateException("$name sign-in is not available"))
    }
}
