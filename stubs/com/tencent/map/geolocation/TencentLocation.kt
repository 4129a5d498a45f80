// Stand-in (stubs/) for Tencent's location SDK (its served builds need a native library and lack
// setUserAgreePrivacy): one location fix.
package com.tencent.map.geolocation

interface TencentLocation {
    val latitude: Double
    val longitude: Double
}
