// Stand-in (stubs/): the scanner view's decode result, returned by QRCodeView's processData and
// processBitmapData.
package cn.bingoogolapple.qrcode.core

class ScanResult(val result: String?)
