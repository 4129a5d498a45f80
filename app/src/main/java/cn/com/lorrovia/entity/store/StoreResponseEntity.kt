/*
 * Wraps a list of StoreEntity items with status, message, totalCount and region data.
 */
package cn.com.lorrovia.entity.store

data class StoreResponseEntity(
    val data: RegionBlockEntity,
    val identify: Any,
    val list: List<StoreEntity>,
    val msg: String,
    val status: Int,
    val totalCount: Int
)
