package com.lantavel.merchant.dao.api

import android.content.Context
import com.lantavel.merchant.utils.NetworkUtil
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Lets the client's disk cache serve a response: online, the response is marked cacheable for a
 * short time; offline, the request accepts a cached response up to 7 days stale.
 */
class CacheInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        if (!NetworkUtil.isInternetConnected(context)) {
            request = request.newBuilder()
                .cacheControl(
                    CacheControl.Builder()
                        .maxStale(7, TimeUnit.DAYS)
                        .build()
                )
                .build()
            return chain.proceed(request)
        }

        val response = chain.proceed(request)
        // The server's own caching headers are replaced so the response can be stored.
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "public, max-age=5")
            .build()
    }
}
