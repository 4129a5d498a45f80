/*
 * Immutable store settings: identity, contact details, POS server address and port, and
 * cooked-food selling hours; times and port are plain strings that callers must parse themselves.
 */
package cn.com.lorrovia.entity.store_status

data class StoreConfigEntity(
    val appId: String,
    val cookedFoodSellEndTime: String,
    val cookedFoodSellStartTime: String,
    val hostUrl: String,
    val posId: String,
    val posServerIP: String,
    val posServerPort: String,
    val posVersion: String,
    val regionBlockCode: String,
    val secret: String,
    val storeAddress: String,
    val storeAssistant: String,
    val storeId: String,
    val storeName: String,
    val storePhoneNum: String,
    val supportCookedFood: Boolean,
    val userId: String
)
