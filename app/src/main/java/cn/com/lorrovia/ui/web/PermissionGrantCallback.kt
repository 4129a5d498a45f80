package cn.com.lorrovia.ui.web

import android.webkit.PermissionRequest

import d.e.a.e.d_2

internal class PermissionGrantCallback(private val request: PermissionRequest) : d_2 {
    override fun a(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        if (allGranted) {
            request.grant(request.resources)
        }
    }
}
