/*
 * Builds a package-scheme Uri from the app's own package name and starts the system
 * application-details settings screen with it.
 */
package app.platform.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object NativeHelper {

    /**
     * 打开本应用的设置页面
     */
    fun call(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivity(intent)
    }
}
