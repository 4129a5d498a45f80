/*
 * Pairs one CommodityEntity with a text message and an integer status in a single immutable value.
 */
package cn.com.lorrovia.entity.commodity

data class CommodityResponseEntity(
        val `data`: CommodityEntity,
        val msg: String,
        val status: Int
)
