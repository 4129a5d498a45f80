// Replacement (stubs/) for ML Kit's BarcodeScannerOptions: the formats a scanner looks for.
package com.google.mlkit.vision.barcode

class BarcodeScannerOptions private constructor(internal val formats: IntArray) {
    class Builder {
        private var formats = IntArray(0)

        fun setBarcodeFormats(vararg formats: Int) = apply { this.formats = formats }

        fun build() = BarcodeScannerOptions(formats)
    }
}
