package app.action

import androidx.annotation.Nullable
import androidx.annotation.g0
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject
import permission.runtime.helper.PermissionUtil

@g0
class LocationPermissionAction(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?)
    : BaseAction(activity, callback) {


    override fun run() {
        try {
            val isGranted = PermissionUtil.isGranted(getActivity(), "android.permission.ACCESS_FINE_LOCATION") && PermissionUtil.isGranted(getActivity(), "android.permission.ACCESS_COARSE_LOCATION")
            getResponse().addProperty("isLocationPermissionGranted", isGranted)
            sendResponse(getResponse())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
