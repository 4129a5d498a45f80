/*
 * Opens a URL in whatever app handles ACTION_VIEW, launched from the application context.
 */
package app.platform.util

import android.content.Intent
import android.net.Uri
import cn.com.lorrovia.application.App

object IntentHelper {

    fun buildViewIntent(url: String): Intent {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // This flag is required because startActivity is called from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    fun openUrl(url: String) {
        val intent = buildViewIntent(url)
        App.getInstance().startActivity(intent)
    }
}
