package app.action

import androidx.annotation.g0
import androidx.annotation.k0
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import com.google.gson.JsonObject

/**
 * 通知行为类
 */
@g0
class CheckNotificationAction(
    activity: FragmentActivity,
    private val arguments: JsonObject,
    @k0 callback: StringCallback?
) : BaseAction(activity, callback) {

    override fun run() {
        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(activity)
        val result: Boolean = notificationManagerCompat.areNotificationsEnabled()
        response.addProperty("value", result)
        sendResponse(response)
    }
}
