/*
 * Drives a camera capture through a temporary file and a result broadcast. run asks for CAMERA
 * through PermissionX; on grant it clears photoFile, registers resultReceiver and starts the
 * camera with photoFile as the output. When the broadcast arrives, the receiver decodes and
 * rotates the file, re-encodes it, deletes it and sends a value or a cancelled error.
 */
package app.action

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.provider.MediaStore
import androidx.annotation.Nullable
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.bridge.StringCallback
import app.intent.IntentActions
import app.platform.util.ImageHelper
import com.google.gson.JsonObject
import com.permissionx.guolindev.PermissionX
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 拍照，返回按 Exif 方向旋转后的 base64 图片
 */
class TakePhoto(activity: FragmentActivity, private val arguments: JsonObject, @Nullable callback: StringCallback?) : BaseAction(activity, callback) {

    companion object {
        private const val noPermissionCode = "TAKE_PHOTO_NO_PERMISSION"
        private const val cancelledCode = "TAKE_PHOTO_CANCELLED"
    }

    /**
     * Every instance uses this one fixed path in the app cache directory.
     */
    private val photoFile = File(activity.cacheDir, "photo.jpg")

    /** WebActivity sends this when request 24 (the camera) returns. */
    private val resultReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Unregistering first makes the receiver one-shot.
            activity.unregisterReceiver(this)
            // a cancelled camera leaves no file
            val bitmap = if (photoFile.exists()) BitmapFactory.decodeFile(photoFile.absolutePath) else null
            if (bitmap == null) {
                response.addProperty("error", cancelledCode)
            } else {
                val matrix = Matrix()
                // postRotate takes degrees, so an Exif angle of 90 turns the image a quarter
                // clockwise and 0 leaves it as is.
                matrix.postRotate(ImageHelper.getExifRotation(photoFile.absolutePath).toFloat())
                val turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                val out = ByteArrayOutputStream()
                // Re-encoding bakes the rotation into the pixels; Bitmap.compress writes no Exif
                // orientation that could be applied again.
                turned.compress(Bitmap.CompressFormat.JPEG, 100, out)
                response.addProperty("value", ImageHelper.encodeToBase64(ByteArrayInputStream(out.toByteArray())))
            }
            // The file is deleted on both branches so the next capture starts with no file.
            photoFile.delete()
            sendResponse(response)
        }
    }

    override fun run() {
        PermissionX.init(activity)
            .permissions(Manifest.permission.CAMERA)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(deniedList, "为方便您拍照上传，需获取您的相机权限", "确定", "取消")
            }
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Deleting first keeps a leftover file from an earlier capture from being read
                    // as this one's result when the camera is cancelled.
                    photoFile.delete()
                    activity.registerReceiver(resultReceiver, IntentFilter(IntentActions.ACTION_TAKE_PHOTO_RESULT))
                    // The authority must equal the app's FileProvider authority, packageName plus
                    // ".fileprovider", or getUriForFile throws.
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photoFile)
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    // The grant lets the camera app write to the content Uri.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    activity.startActivityForResult(intent, 24)
                } else {
                    response.addProperty("error", noPermissionCode)
                    sendResponse(response)
                }
            }
    }
}
