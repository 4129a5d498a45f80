// Stand-in (stubs/): the scanner view's base. The camera is a device, not rebuilt here: a preview
// frame (NV21 bytes) handed to onPreviewFrame reaches u() while the preview and decoding are on,
// and a still bitmap handed to decodeBitmap reaches t().
package b.a.a.a

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class g_2(context: Context?, attributeSet: AttributeSet?) : FrameLayout(context!!, attributeSet) {

    /** The camera preview and its scan box. */
    class Preview {
        var previewing = false
            private set

        /** The scan box inside a frame of this height; null scans the whole frame. */
        var scanBox: Rect? = null

        fun c() {
            previewing = true
        }

        fun z() {
            previewing = false
        }

        fun l(previewHeight: Int): Rect? = scanBox?.takeIf { it.bottom <= previewHeight }
    }

    @JvmField
    val c_4 = Preview()

    var decoding = false
        private set

    protected abstract fun t(bitmap: Bitmap?): j_2?

    protected abstract fun u(allScreenData: ByteArray?, width: Int, height: Int, isRetry: Boolean): j_2?

    /** Sets up the decoder. */
    protected abstract fun w()

    /** The camera's preview callback. */
    fun onPreviewFrame(data: ByteArray, width: Int, height: Int) {
        if (c_4.previewing && decoding) u(data, width, height, false)
    }

    fun decodeBitmap(bitmap: Bitmap?) {
        t(bitmap)
    }

    fun initDetector() = w()

    fun startDetection() {
        decoding = true
    }

    fun stopDetection() {
        decoding = false
        c_4.z()
    }

    fun startDecode() {
        w()
        decoding = true
    }

    fun resumeCamera() = c_4.c()

    fun pauseCamera() = c_4.z()

    fun release() = stopDetection()

    fun destroyView() = stopDetection()
}
