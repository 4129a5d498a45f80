// Stand-in (stubs/) for Tencent's location SDK: receives a fix, or an error code and its reason.
package com.tencent.map.geolocation

interface TencentLocationListener {
    fun onLocationChanged(location: TencentLocation?, error: Int, reason: String)
}
