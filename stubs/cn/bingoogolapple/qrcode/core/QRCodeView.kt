// Stand-in (stubs/): the scanner view's base. The camera is a device, not rebuilt here: a preview
// frame (NV21 bytes) handed to onPreviewFrame reaches processData while the preview and decoding
// are on, and a still bitmap handed to decodeBitmap reaches processBitmapData.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class QRCodeView(context: Context?, attributeSet: AttributeSet?) : FrameLayout(context!!, attributeSet) {

    /** The camera preview and its scan box. */
    class CameraPreview {
        var previewing = false
            private set

        /** The scan box inside a frame of this height; null scans the whole frame. */
        var scanBox: Rect? = null

        fun startCameraPreview() {
            previewing = true
        }

        fun stopCameraPreview() {
            previewing = false
        }

        fun getScanBoxAreaRect(previewHeight: Int): Rect? = scanBox?.takeIf { it.bottom <= previewHeight }
    }

    @JvmField
    val cameraPreview = CameraPreview()

    var decoding = false
        private set

    protected abstract fun processBitmapData(bitmap: Bitmap?): ScanResult?

    protected abstract fun processData(allScreenData: ByteArray?, width: Int, height: Int, isRetry: Boolean): ScanResult?

    /** Sets up the decoder. */
    protected abstract fun setupReader()

    /** The camera's preview callback. */
    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        if (cameraPreview.previewing && decoding) processData(data, width, height, false)
    }

    fun decodeBitmap(bitmap: Bitmap?) {
        processBitmapData(bitmap)
    }

    fun initDetector() = setupReader()

    fun startDetection() {
        decoding = true
    }

    fun stopDetection() {
        decoding = false
        cameraPreview.stopCameraPreview()
    }

    fun startDecode() {
        setupReader()
        decoding = true
    }

    fun resumeCamera() = cameraPreview.startCameraPreview()

    fun pauseCamera() = cameraPreview.stopCameraPreview()

    fun release() = stopDetection()

    fun destroyView() = stopDetection()
}
