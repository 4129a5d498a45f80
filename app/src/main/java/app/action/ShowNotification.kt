/*
 * Posts a local notification built from the arguments. Gson maps them onto NotificationBean for
 * title, text and ticker. On Android O and later the channel is created first, and tapping the
 * notification opens OpenPushActivity and dismisses it.
 */
package app.action

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Nullable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import cn.com.lorrovia.R
import cn.com.lorrovia.bean.NotificationBean
import cn.com.lorrovia.ui.push.OpenPushActivity
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * 发起通知，点击后打开App
 */
class ShowNotification(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    companion object {
        private const val CHANNEL_ID = "lawson"
    }

    override fun run() {
        val bean = Gson().fromJson(arguments, NotificationBean::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add another one, so this runs on
            // every call.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "通知", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its Intent carries no extras; FLAG_IMMUTABLE is required from Android
        // 12.
        val pendingIntent = PendingIntent.getActivity(activity, 0, Intent(activity, OpenPushActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(activity, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(bean.contentTitle)
            .setContentText(bean.contentText)
            .setTicker(bean.ticker)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        try {
            // The id is the current time cut to its low 32 bits, so notifications posted at
            // different milliseconds do not replace each other; the id may be negative.
            NotificationManagerCompat.from(activity).notify(System.currentTimeMillis().toInt(), notification)
            sendSuccess()
        } catch (e: SecurityException) {
            response.addProperty("error", "NOTIFICATION_NO_PERMISSION")
            sendResponse(response)
        }
    }
}
