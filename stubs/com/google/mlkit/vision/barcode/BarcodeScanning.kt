// Replacement (stubs/) for ML Kit's barcode scanning (ML Kit's decoder is a native library that
// does not run here): decodes with zxing and answers through play-services-tasks, as ML Kit does.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.common.HybridBinarizer

class BarcodeScanner internal constructor(formats: IntArray) {
    private val hints = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to (if (formats.isEmpty()) ZXING.values.toList() else formats.toList().mapNotNull { ZXING[it] }),
        DecodeHintType.TRY_HARDER to true
    )

    /**
     * Decodes synchronously and returns an already completed task holding at most one barcode,
     * whereas ML Kit's scanner works asynchronously and can report several codes in one image.
     */
    fun process(image: InputImage): Task<List<Barcode>> = try {
        val result = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(image.luminance)), hints)
        Tasks.forResult(listOf(Barcode(result.text, ZXING.entries.first { it.value == result.barcodeFormat }.key)))
    } catch (e: NotFoundException) {
        Tasks.forResult(emptyList())
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    private companion object {
        val ZXING = mapOf(
            Barcode.FORMAT_CODE_128 to BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_39 to BarcodeFormat.CODE_39,
            Barcode.FORMAT_CODE_93 to BarcodeFormat.CODE_93, Barcode.FORMAT_CODABAR to BarcodeFormat.CODABAR,
            Barcode.FORMAT_DATA_MATRIX to BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_EAN_13 to BarcodeFormat.EAN_13,
            Barcode.FORMAT_EAN_8 to BarcodeFormat.EAN_8, Barcode.FORMAT_ITF to BarcodeFormat.ITF,
            Barcode.FORMAT_QR_CODE to BarcodeFormat.QR_CODE, Barcode.FORMAT_UPC_A to BarcodeFormat.UPC_A,
            Barcode.FORMAT_UPC_E to BarcodeFormat.UPC_E, Barcode.FORMAT_PDF417 to BarcodeFormat.PDF_417,
            Barcode.FORMAT_AZTEC to BarcodeFormat.AZTEC
        )
    }
}

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner(IntArray(0))

    @JvmStatic
    fun getClient(options: BarcodeScannerOptions) = BarcodeScanner(options.formats)
}
