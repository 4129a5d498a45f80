package cn.com.lorrovia

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import lib.config.core.AppConfig
import lib.config.core.defaults.DefaultConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

fun matrixOf(text: String, format: BarcodeFormat, width: Int, height: Int): BitMatrix =
    MultiFormatWriter().encode(text, format, width, height)

/** A camera preview frame (NV21: the luminance plane, then the chroma bytes) showing the codes side by side. */
fun frameOf(vararg codes: BitMatrix): ByteArray {
    val width = codes.sumOf { it.width }
    val height = codes.maxOf { it.height }
    val frame = ByteArray(width * height * 3 / 2) { 128.toByte() }
    var left = 0
    for (code in codes) {
        for (y in 0 until height) for (x in 0 until code.width) {
            frame[y * width + left + x] = if (y < code.height && code[x, y]) 0 else 255.toByte()
        }
        left += code.width
    }
    return frame
}

fun bitmapOf(code: BitMatrix): Bitmap {
    val pixels = IntArray(code.width * code.height) { if (code[it % code.width, it / code.width]) 0xFF000000.toInt() else -1 }
    return Bitmap.createBitmap(pixels, code.width, code.height, Bitmap.Config.ARGB_8888)
}

/** One server on this machine for the whole run: ApiClient keeps the base URLs it first sees. */
object TestServer {
    var answer: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }
    val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        start()
    }

    /** Points the app's two base URLs here (App.onCreate resets them for each test). */
    fun serve(answer: (RecordedRequest) -> MockResponse) {
        this.answer = answer
        AppConfig.config = DefaultConfig(server.url("/api/").toString(), server.url("/ff/").toString())
    }
}

fun json(body: String) = MockResponse().setBody(body).setHeader("Content-Type", "application/json")
