// Stand-in (stubs/) for Tencent's location SDK (its served builds need a native library and lack
// setUserAgreePrivacy). Hands on to Android's LocationManager; like the SDK, it locates nothing
// until the user has agreed to its privacy policy.
package com.tencent.map.geolocation

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper

class TencentLocationManager private constructor(private val context: Context) {

    companion object {
        const val ERROR_OK = 0
        const val ERROR_NOT_AGREED = 1
        const val ERROR_NO_PROVIDER = 2
        const val ERROR_NO_PERMISSION = 3

        private var userAgreed = false

        @JvmStatic
        fun setUserAgreePrivacy(agreed: Boolean) {
            userAgreed = agreed
        }

        @JvmStatic
        fun getInstance(context: Context) = TencentLocationManager(context.applicationContext)
    }

    /** One fresh fix, delivered to [listener] on [looper]. */
    fun requestSingleFreshLocation(listener: TencentLocationListener, looper: Looper) {
        if (!userAgreed) return listener.onLocationChanged(null, ERROR_NOT_AGREED, "privacy policy not agreed")
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) }
            ?: return listener.onLocationChanged(null, ERROR_NO_PROVIDER, "location is off")
        try {
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    listener.onLocationChanged(object : TencentLocation {
                        override val latitude = location.latitude
                        override val longitude = location.longitude
                    }, ERROR_OK, "OK")
                }
            }, looper)
        } catch (e: SecurityException) {
            listener.onLocationChanged(null, ERROR_NO_PERMISSION, "no location permission")
        }
    }
}
