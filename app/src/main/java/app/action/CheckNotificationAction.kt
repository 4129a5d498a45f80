/*
 * Reports whether the app may post notifications: run asks NotificationManagerCompat for the
 * current setting and sends it back as a boolean under the "value" key of the inherited response.
 * The arguments are never read.
 */
package app.action

import androidx.annotation.MainThread
import androidx.annotation.Nullable
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 通知行为类
 */
@MainThread
class CheckNotificationAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @Nullable callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(activity)
        val result: Boolean = notificationManagerCompat.areNotificationsEnabled()
        response.addProperty("value", result)
        sendResponse(response)
    }
}
