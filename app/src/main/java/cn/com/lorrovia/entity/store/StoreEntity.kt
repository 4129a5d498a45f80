/*
 * Store record whose fields are fixed at construction, except storePrefix, which can be reassigned
 * later.
 */
package cn.com.lorrovia.entity.store

/**
 * Coordinates are kept as strings, so numeric use needs parsing; storePrefix takes part in equals
 * and hashCode, so reassigning it changes the object's equality and hash.
 */
data class StoreEntity(
        val address: String,
        val areaCode: String,
        val cityName: String,
        val company: String,
        val companyId: Int,
        val companyImgUrl: String,
        val id: Int,
        val storeName: String,
        val storeNo: String,
        val x_axis: String,
        val y_axis: String,
        var storePrefix: String
)
