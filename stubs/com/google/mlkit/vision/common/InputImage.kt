// Replacement (stubs/) for ML Kit's InputImage (ML Kit's decoder is native): an image for the
// zxing-backed BarcodeScanner, as a grey (luminance) plane or a bitmap.
package com.google.mlkit.vision.common

import android.graphics.Bitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource

class InputImage private constructor(internal val luminance: LuminanceSource) {
    companion object {
        const val IMAGE_FORMAT_NV21 = 17

        /**
         * NV21 and the other YUV formats begin with the width x height luminance plane, and the
         * chroma bytes follow: width x height x 3 / 2 bytes in all.
         */
        @JvmStatic
        fun fromByteArray(bytes: ByteArray, width: Int, height: Int, rotationDegrees: Int, format: Int): InputImage {
            require(bytes.size >= width * height * 3 / 2) { "an NV21 image of this size needs width * height * 3 / 2 bytes" }
            return InputImage(PlanarYUVLuminanceSource(bytes, width, height, 0, 0, width, height, false))
        }

        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return InputImage(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))
        }
    }
}
