/*
 * Asks the launcher to pin a home-screen shortcut that reopens MainActivity with the page extra
 * set to memberBarCode, and reports whether the launcher took the request.
 */
package app.action

import android.content.Intent
import androidx.annotation.Nullable
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import cn.com.lorrovia.R
import cn.com.lorrovia.ui.main.MainActivity
import com.google.gson.JsonObject

/**
 * 桌面添加会员码快捷方式：打开App的会员码页面
 */
class CreateMemberShortcut(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    override fun run() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.putExtra("page", "memberBarCode")
        // The shortcut id and the page extra share the string memberBarCode, so pinning again
        // refers to the same shortcut id.
        val shortcut = ShortcutInfoCompat.Builder(activity, "memberBarCode")
            .setShortLabel("会员码")
            .setIcon(IconCompat.createWithResource(activity, R.drawable.ic_launcher))
            .setIntent(intent)
            .build()
        // True only means the pin request was handed to a launcher that supports pinning; the user
        // may still decline the dialog.
        if (ShortcutManagerCompat.requestPinShortcut(activity, shortcut, null)) {
            sendSuccess()
        } else {
            response.addProperty("error", "SHORTCUT_NOT_SUPPORTED")
            sendResponse(response)
        }
    }
}
