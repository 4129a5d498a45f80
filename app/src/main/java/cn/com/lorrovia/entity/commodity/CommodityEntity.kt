/*
 * Immutable commodity record: fields typed Any, such as marketPrice and goodsCode, can hold any
 * value and need type checks before use, while salePrice is always a Double.
 */
package cn.com.lorrovia.entity.commodity

data class CommodityEntity(
        val barCode: String,
        val billToCode: Any,
        val billToName: Any,
        val commodityImage: Any,
        val commodityName: String,
        val freshFlag: String,
        val goodsCode: Any,
        val marketPrice: Any,
        val prcType: String,
        val promotion: List<Any>,
        val salePrice: Double
)
