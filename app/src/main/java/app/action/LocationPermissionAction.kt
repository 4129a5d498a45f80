/*
 * Reports whether the location permissions are already granted, under
 * "isLocationPermissionGranted". It only checks them and never prompts the user, and the arguments
 * are not read.
 */
package app.action

import androidx.annotation.Nullable
import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import com.permissionx.guolindev.PermissionX

@MainThread
class LocationPermissionAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?)
    : BaseAction(activity, callback) {


    override fun run() {
        try {
            // Both must be granted: fine granted but coarse denied yields false.
            val isGranted = PermissionX.isGranted(getActivity(), "android.permission.ACCESS_FINE_LOCATION") && PermissionX.isGranted(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")
            getResponse().addProperty("isLocationPermissionGranted", isGranted)
            sendResponse(getResponse())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
