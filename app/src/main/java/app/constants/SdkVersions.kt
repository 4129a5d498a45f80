/*
 * Android API levels by release name, plus BASE as level 1.
 */
package app.constants

/**
 * api level 版本号
 */
object SdkVersions {
    const val LOLLIPOP_MR1: Int = 22
    const val MARSHMALLOW: Int = 23
    const val NOUGAT: Int = 24
    const val BASE: Int = 1
}
