/*
 * Holds notification text fields and a URL, each defaulting to empty.
 */
package cn.com.lorrovia.bean

data class NotificationBean(
    val contentTitle: String = "",
    val contentText: String = "",
    val ticker: String = "",
    val url: String = ""
)
