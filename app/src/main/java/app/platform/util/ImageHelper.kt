/*
 * Turns a decoded image stream into a JPEG data URI string. It also reads a file's EXIF
 * orientation and converts it to degrees of rotation.
 */
package app.platform.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.exifinterface.media.ExifInterface
import logging.core.Logger
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream

object ImageHelper {

    fun encodeToBase64(inputStream: InputStream): String {
        var encodedImage = ""
        try {
            val baos = ByteArrayOutputStream()
            val bitmap = BitmapFactory.decodeStream(inputStream)
            // JPEG quality is 40 of 100. If decoding returns null, nothing is written and the
            // result is the bare prefix with an empty payload. Any exception leaves the empty
            // string.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 40, baos)
            val imageBytes = baos.toByteArray()
            encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(imageBytes, Base64.DEFAULT)
        } catch (e: Exception) {
        }
        return encodedImage
    }

    fun getExifRotation(imagePath: String): Int {
        var rotate = 0
        try {
            val file = File(imagePath)
            val exifInterface = ExifInterface(file.absolutePath)
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Only the three plain rotations map to degrees. Normal, mirrored or missing tags and
            // read errors all give 0.
            rotate = when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
            Logger.e("RotateImage/Exif orientation: $orientation")
            Logger.e("RotateImage/Rotate value: $rotate")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return rotate
    }
}
