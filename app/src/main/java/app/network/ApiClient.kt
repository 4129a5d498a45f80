/*
 * Lazily builds three Retrofit StoreApiService clients: two on apiBaseUrl that differ only in
 * cookie handling, and one on ffBaseUrl with no cookie handling. The cookie travels through the
 * PreferenceCache key "marsCookie": captureCookieApi writes it from responses and attachCookieApi
 * reads it into requests. Attached calls therefore carry a cookie only after a captured one has
 * been stored. Every client logs full bodies and retries unsuccessful responses.
 */
package app.network

import app.cache.PreferenceCache
import lib.config.core.AppConfig
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import timber.log.Timber

object ApiClient {

    private val attachCookieInterceptor: Interceptor by lazy { AttachCookieInterceptor }
    private val captureCookieInterceptor: Interceptor by lazy { CaptureCookieInterceptor }
    private val retryInterceptor: Interceptor by lazy { RetryInterceptor(3) }

    /**
     * 通过Cookie访问的API
     */
    @Volatile
    private var cookieApi: StoreApiService? = null

    /**
     * 不通过Cookie直接访问的API
     */
    @Volatile
    private var cookieCaptureApi: StoreApiService? = null

    /**
     * FF相关API
     */
    @Volatile
    private var ffApiService: StoreApiService? = null

    /**
     * Double-checked locking: the volatile field lets a finished instance be seen without locking,
     * and the second null check inside the lock stops two threads from both building a client. All
     * three getters share one monitor, and these fields are never reset to null here, so the !!
     * holds.
     */
    val attachCookieApi: StoreApiService
        get() {
            if (cookieApi == null) {
                synchronized(ApiClient::class.java) {
                    if (cookieApi == null) {
                        cookieApi = createApiService(attachCookieInterceptor)
                    }
                }
            }
            return cookieApi!!
        }

    val captureCookieApi: StoreApiService
        get() {
            if (cookieCaptureApi == null) {
                synchronized(ApiClient::class.java) {
                    if (cookieCaptureApi == null) {
                        cookieCaptureApi = createApiService(captureCookieInterceptor)
                    }
                }
            }
            return cookieCaptureApi!!
        }

    val ffApi: StoreApiService
        get() {
            if (ffApiService == null) {
                synchronized(ApiClient::class.java) {
                    if (ffApiService == null) {
                        // Built with a null interceptor, so these requests neither send nor store
                        // the cookie. Base URLs are read once, at first access, so a later
                        // AppConfig change does not reach a client that is already built.
                        ffApiService = Retrofit.Builder()
                                .baseUrl(AppConfig.config.ffBaseUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .client(buildHttpClient(null))
                                .build()
                                .create(StoreApiService::class.java)
                    }
                }
            }
            return ffApiService!!
        }

    private fun createApiService(interceptor: Interceptor): StoreApiService {
        return Retrofit.Builder()
                .baseUrl(AppConfig.config.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(buildHttpClient(interceptor))
                .build()
                .create(StoreApiService::class.java)
    }

    private fun buildHttpClient(interceptor: Interceptor?): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger).apply {
            setLevel(HttpLoggingInterceptor.Level.BODY)
        }
        // Application interceptors run in the order they are added: logging, then retry, then the
        // cookie interceptor. Because the cookie step sits inside retry, every attempt re-reads or
        // re-captures the cookie. Logging sees the request once and only the final response.
        return (interceptor?.let {
            OkHttpClient.Builder().addInterceptor(loggingInterceptor).addInterceptor(retryInterceptor).addInterceptor(it)
        } ?: OkHttpClient.Builder().addInterceptor(loggingInterceptor).addInterceptor(retryInterceptor)).build()
    }

    /**
     * 给请求添加保存的Cookie值
     */
    private object AttachCookieInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            return chain.proceed(
                    chain.request().newBuilder().apply {
                        PreferenceCache.getInstance().getString("marsCookie").takeIf { it.isNotEmpty() }?.let {
                            addHeader("Cookie", it)
                        }
                    }.build()
            )
        }
    }

    /**
     * 捕获Cookie 不带Cookie
     */
    private object CaptureCookieInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            // Keeps only Set-Cookie values containing msu_sid=, stores the first one cut at its
            // first semicolon, and returns the response unchanged either way. For example,
            // "msu_sid=abc; Path=/" is saved as "msu_sid=abc", replacing any earlier value.
            return response.headers("Set-Cookie").takeIf { it.isNotEmpty() }?.let {
                it.filter { cookie -> cookie.contains("msu_sid=") }.takeIf { it.isNotEmpty() }?.let {
                    PreferenceCache.getInstance().putString("marsCookie", it.first().split(";")[0])
                }
                response
            } ?: response
        }
    }

    private class RetryInterceptor(private val maxRetries: Int) : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var response = chain.proceed(request)
            // 每个请求单独计数，避免并发请求互相影响重试次数
            var attempts = 0

            // isSuccessful means a 2xx code. With maxRetries 3, four 500 responses in a row make
            // four calls and the fourth response is returned, each earlier one being closed before
            // the next proceed. Exceptions from proceed are not caught, so they end the loop.
            while (!response.isSuccessful && attempts < maxRetries) {
                attempts++
                response.close()
                response = chain.proceed(request)
            }

            return response
        }
    }

    private object HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            Timber.tag("OkHttp").d(message)
        }

    }
}
