/*
 * Wraps one StoreConfigEntity with a code, message and sysDateTime value.
 */
package cn.com.lorrovia.entity.store_status

data class StoreConfigResponseEntity(
    val code: Int,
    val data: StoreConfigEntity,
    val message: String,
    val sysDateTime: Long
)
