/*
 * Hands a PermissionX result back to a WebView permission request, granting every requested
 * resource only when all permissions were granted.
 */
package cn.com.lorrovia.ui.web

import android.webkit.PermissionRequest

import com.permissionx.guolindev.callback.RequestCallback

internal class PermissionGrantCallback(private val request: PermissionRequest) : RequestCallback {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            request.grant(request.resources)
        }
    }
}
