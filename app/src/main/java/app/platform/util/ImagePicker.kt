/*
 * Launches an ACTION_PICK chooser restricted to image MIME types, for a result that the calling
 * activity receives under REQUEST_CODE.
 */
package app.platform.util

import android.app.Activity
import android.content.Intent

object ImagePicker {
    /** WebActivity.onActivityResult hands request 22's result to WebPresenter.handleImageResult. */
    const val REQUEST_CODE = 22

    fun openPicker(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        activity.startActivityForResult(intent, REQUEST_CODE)
    }
}
