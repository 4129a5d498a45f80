/*
 * Immutable record of an area code, a city name and a Boolean isExist flag.
 */
package cn.com.lorrovia.entity.store

data class RegionBlockEntity(
        val areCode: String,
        val cityName: String,
        val isExist: Boolean
)
