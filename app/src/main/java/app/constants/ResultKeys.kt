/*
 * Keys for scan, contact-pick and file-pick results in a result map.
 */
package app.constants

/**
 * 结果集map的key
 */
object ResultKeys {
    const val SCAN_CODE_RESULT = "scanCodeResult"   // 扫码结果
    const val PICK_CONTACT_RESULT = "pickContactResult" // 读取手机通讯录
    const val PICK_FILE_RESULT = "pickFileResult" // 读取文件

}
