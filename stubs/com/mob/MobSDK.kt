// Stand-in (stubs/) for MobSDK (ShareSDK's base, not served here): records the user's answer to
// its privacy policy.
package com.mob

object MobSDK {
    var policyGranted: Boolean? = null
        private set

    @JvmStatic
    fun submitPolicyGrantResult(granted: Boolean, callback: Any?) {
        policyGranted = granted
    }
}
