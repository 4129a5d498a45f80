/*
 * Decodes barcodes from a QRCodeView's camera preview, and from bitmaps, with ML Kit clients and
 * hands the text to a ScanResultListener. processData crops each frame to the scan box when one is
 * given and picks a client by barcodeFormat. In the asynchronous success callback it accepts a
 * value only when two consecutive results match, then stops the preview and reports it after 300
 * ms. The flags scanned, lastResult and repeatCount are shared by both callbacks, and after a hit
 * resetScanned and startCamera are needed before frames are decoded again. Both process methods
 * return null, so results only arrive through the listener.
 */
package cn.com.lorrovia.view

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.core.ScanResult
import com.google.android.gms.tasks.OnSuccessListener
import com.google.mlkit.vision.barcode.Barcode
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import logging.core.Logger
import java.util.EnumMap

/**
 * 扫码View
 *
 */
class LawsonScanCodeView(context: Context?, attributeSet: AttributeSet?) :
    QRCodeView(context, attributeSet) {
    private var scanResultListener: ScanResultListener? = null
    /**
     * Read on every frame, so a change takes effect with the next decoded frame.
     */
    private var barcodeFormat: BarcodeFormat = BarcodeFormat.All
    /**
     * Once this is true, processData drops every frame until resetScanned is called.
     * processBitmapData sets it too, so a bitmap hit also stops frame decoding.
     */
    private var scanned = false
    /**
     * lastResult and repeatCount implement the two-match rule: a new value is stored with
     * repeatCount 1, and the next identical value raises it to 2, which passes the > 1 test.
     */
    private var lastResult = ""
    private var repeatCount = 1
    /**
     * Built on first use; a client with no format options, used for bitmaps and for
     * BarcodeFormat.All.
     */
    private val allDetector by lazy {
        BarcodeScanning.getClient()
    }
    /**
     * Limited to two-dimensional and stacked symbologies, for BarcodeFormat.QR_CODE.
     */
    private val qrCodeDetector by lazy {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC, Barcode.FORMAT_DATA_MATRIX, Barcode.FORMAT_PDF417).build()
        )
    }
    /**
     * Limited to linear barcode formats, for BarcodeFormat.BAR_CODE.
     */
    private val barcodeDetector by lazy {
        BarcodeScanning.getClient(
            BarcodeScannerOptions.Builder()
                .setBarcodeFormats(
                    Barcode.FORMAT_CODABAR,
                    Barcode.FORMAT_CODE_39,
                    Barcode.FORMAT_CODE_93,
                    Barcode.FORMAT_CODE_128,
                    Barcode.FORMAT_EAN_8,
                    Barcode.FORMAT_EAN_13,
                    Barcode.FORMAT_ITF,
                    Barcode.FORMAT_UPC_A,
                    Barcode.FORMAT_UPC_E
                ).build()
        )
    }

    fun setScanResultListener(scanResultListener: ScanResultListener) {
        this.scanResultListener = scanResultListener
    }

    fun setBarcodeFormat(barcodeFormat: BarcodeFormat) {
        this.barcodeFormat = barcodeFormat
    }

    /**
     * A confirmed frame result stops the preview, so a caller restarts it here, together with
     * resetScanned, to scan again.
     */
    fun startCamera() {
        cameraPreview.startCameraPreview()
    }

    /**
     * Created by setupReader; processData only resets it, and the ?. call skips that while it is
     * still null.
     */
    private var reader: MultiFormatReader? = null

    /**
     * Rotation is passed as 0 and the bytes are read as NV21, so the buffer must hold width *
     * height luminance bytes followed by half as many chroma bytes.
     */
    private fun toInputImage(previewData: ByteArray, width: Int, height: Int) =
        InputImage.fromByteArray(previewData, width, height, 0, InputImage.IMAGE_FORMAT_NV21)

    /**
     * A bitmap hit is reported at once from the first barcode found, without the two-match check,
     * the delay or stopping the preview; a null bitmap or an empty result reports nothing.
     */
    protected override fun processBitmapData(bitmap: Bitmap?): ScanResult? {
        bitmap?.run {
            allDetector.process(InputImage.fromBitmap(this, 0)).addOnSuccessListener(object : OnSuccessListener<List<Barcode>> {
                override fun onSuccess(result: List<Barcode>?) {
                    result?.run {
                        if (isNotEmpty()) {
                            scanned = true
                            val result = this[0].rawValue
                            Logger.log("processBitmapData/result: $result $scanResultListener ${scanResultListener == null}")
                            scanResultListener?.onSuccess(result)
                        }
                    }
                }

            })
        }
        return null
    }

    /**
     * Clears the two-match state as well, so the next value must again be seen twice before it is
     * reported.
     */
    fun resetScanned() {
        scanned = false
        lastResult = ""
        repeatCount = 1
    }

    protected override fun processData(
        allScreenData: ByteArray?,
        width: Int,
        height: Int,
        isRetry: Boolean
    ): ScanResult? {
        // Frames arriving after a hit are dropped before any copying or detection.
        if (scanned) return null
        try {
            allScreenData ?: return null
            // When getScanBoxAreaRect gives a region, only its rows are copied, one byte per pixel, into the
            // luminance plane of an NV21 buffer. Row y starts in the frame at (top + y) * width + left.
            // For example, width 1280, left 100 and top 200 put row 0 at index 256100.
            val roi = cameraPreview.getScanBoxAreaRect(height)
            val inputImage = if (roi != null) {
                val roiWidth = roi.right - roi.left
                val roiHeight = roi.bottom - roi.top
                // Sized for NV21: a 400 x 300 region needs 120000 luminance bytes plus 60000
                // chroma bytes, 180000 in total; the chroma part stays zero.
                val targetByteArray = ByteArray(roiWidth * roiHeight * 3 / 2)
                for (y in 0 until roiHeight) {
                    for (x in 0 until roiWidth) {
                        targetByteArray[y * roiWidth + x] =
                            allScreenData[roi.left + x + (roi.top + y) * width]
                    }
                }
                toInputImage(targetByteArray, roiWidth, roiHeight)
            } else {
                toInputImage(allScreenData, width, height)
            }
            // The when covers every BarcodeFormat constant, so no else branch is needed.
            val detector = when (barcodeFormat) {
                BarcodeFormat.All -> allDetector
                BarcodeFormat.QR_CODE -> qrCodeDetector
                BarcodeFormat.BAR_CODE -> barcodeDetector
            }
            // The success callback runs on the main thread after processData has already returned
            // null.
            detector.process(inputImage)
                .addOnSuccessListener(object : OnSuccessListener<List<Barcode>> {
                    override fun onSuccess(result: List<Barcode>?) {
                        result?.run {
                            // scanned is checked again because several detector tasks can be
                            // pending when the first one confirms a value.
                            if (isNotEmpty() && !scanned) {
                                val str = this[0].rawValue
                                if (lastResult == str) {//由于返回频率很高，所以采用两次相同结果来判定扫码成功
                                    if (++repeatCount > 1) {
                                        scanned = true
                                        // Stopping the preview ends frame delivery; scanned
                                        // already blocks any frame still queued.
                                        cameraPreview.stopCameraPreview()
                                        // Handler() binds to the looper of the current thread, so
                                        // the listener also runs on the main thread, 300 ms later.
                                        Handler().postDelayed(object : Runnable {
                                            override fun run() {
                                                scanResultListener?.onSuccess(str)
                                            }
                                        }, 300)
                                    }
                                } else {
                                    // A different value restarts the count, so matching frames
                                    // must come back to back.
                                    repeatCount = 1
                                    lastResult = str ?: ""
                                }
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            // A failure, for example an index outside the frame during the crop, only skips this
            // frame.
            e.printStackTrace()
        } finally {
            // The return in finally makes processData always return null. It also discards any Throwable
            // that the catch above lets through.
            reader?.reset()
            return null
        }
    }

    /**
     * This sets up the MultiFormatReader with every listed format, TRY_HARDER and UTF-8 text.
     * processData resets it after each frame.
     */
    protected override fun setupReader() {
        reader = MultiFormatReader()
        val hints: MutableMap<DecodeHintType, Any> =
            EnumMap(DecodeHintType::class.java)
        // Fully qualified because this class's nested BarcodeFormat enum shadows the ZXing type.
        val decodeFormats: MutableList<com.google.zxing.BarcodeFormat> = ArrayList()
        decodeFormats.add(com.google.zxing.BarcodeFormat.AZTEC)
        decodeFormats.add(com.google.zxing.BarcodeFormat.CODABAR)
        decodeFormats.add(com.google.zxing.BarcodeFormat.CODE_39)
        decodeFormats.add(com.google.zxing.BarcodeFormat.CODE_93)
        decodeFormats.add(com.google.zxing.BarcodeFormat.CODE_128)
        decodeFormats.add(com.google.zxing.BarcodeFormat.DATA_MATRIX)
        decodeFormats.add(com.google.zxing.BarcodeFormat.EAN_8)
        decodeFormats.add(com.google.zxing.BarcodeFormat.EAN_13)
        decodeFormats.add(com.google.zxing.BarcodeFormat.ITF)
        decodeFormats.add(com.google.zxing.BarcodeFormat.MAXICODE)
        decodeFormats.add(com.google.zxing.BarcodeFormat.PDF_417)
        decodeFormats.add(com.google.zxing.BarcodeFormat.QR_CODE)
        decodeFormats.add(com.google.zxing.BarcodeFormat.RSS_14)
        decodeFormats.add(com.google.zxing.BarcodeFormat.RSS_EXPANDED)
        decodeFormats.add(com.google.zxing.BarcodeFormat.UPC_A)
        decodeFormats.add(com.google.zxing.BarcodeFormat.UPC_E)
        decodeFormats.add(com.google.zxing.BarcodeFormat.UPC_EAN_EXTENSION)

        hints[DecodeHintType.POSSIBLE_FORMATS] = decodeFormats
        hints[DecodeHintType.TRY_HARDER] = java.lang.Boolean.TRUE
        hints[DecodeHintType.CHARACTER_SET] = "utf-8"
        reader!!.setHints(hints)
    }

    /**
     * result can be null because rawValue from ML Kit is nullable.
     */
    interface ScanResultListener {
        fun onSuccess(result: String?)
    }

    /**
     * 支持二维码或者条形码扫描
     */
    enum class BarcodeFormat(val label: String) {
        /**
         * This chooses which ML Kit client processData uses. processBitmapData ignores it.
         */
        All("All"),
        QR_CODE("QrCode"),
        BAR_CODE("Barcode")
    }
}
