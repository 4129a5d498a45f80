/*
 * Retrofit suspend declarations for store, product and store-config lookups. The paths are
 * relative, so they resolve against the base URL of whichever ApiClient instance is used, and all
 * results are nullable.
 */
package app.network

import cn.com.lorrovia.entity.commodity.CommodityResponseEntity
import cn.com.lorrovia.entity.store.StoreResponseEntity
import cn.com.lorrovia.entity.store_status.StoreConfigResponseEntity
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface StoreApiService {

    /**
     * companyId is sent as "8" unless the caller passes another value.
     */
    @FormUrlEncoded
    @POST("getLawsonStore")
    suspend fun fetchStoreInfo(
        @Field("storePrefix") storePrefix: String,
        @Field("companyId") companyId: String = "8"
    ): StoreResponseEntity?

    @FormUrlEncoded
    @POST("product")
    suspend fun fetchCommodity(
        @Field("barCode") barCode: String,
        @Field("storeId") storeId: String
    ): CommodityResponseEntity?

    @GET("getFFShop")
    suspend fun fetchStoreConfig(@Query("storeId") storeId: String): StoreConfigResponseEntity?
}
