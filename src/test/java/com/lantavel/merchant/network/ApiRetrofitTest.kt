/*
 * Runs a local HTTP server with a slow and a fast path, parks one call on the slow path and checks
 * that a second call through a fresh ApiRetrofit service still gets its answer first.
 */
package com.lantavel.merchant.network

import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Stub
import com.sun.net.httpserver.HttpServer
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** A slow answer holds up only its own call. */
class ApiRetrofitTest : AppTest() {

    interface Probe {
        @GET
        fun get(@Url url: String): Call<ResponseBody>
    }

    @Test
    fun aSlowCallDoesNotHoldUpAnother() {
        Stub.stop() // fixes the base URL every test of this JVM uses before ApiRetrofit reads it
        val arrived = CountDownLatch(1)
        val release = CountDownLatch(1)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool lets the server answer /fast while the /slow handler is still blocked.
            executor = Executors.newCachedThreadPool()
            createContext("/slow") {
                arrived.countDown()
                // Holds the slow request open until the test releases it, at most 20 seconds.
                release.await(20, TimeUnit.SECONDS)
                it.sendResponseHeaders(200, -1)
                it.close()
            }
            createContext("/fast") { it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        val calls = Executors.newFixedThreadPool(2)
        try {
            val slow = calls.submit { ApiRetrofit.createService(Probe::class.java).get("$base/slow").execute() }
            // Sending the fast call only after the slow one has reached the server makes both
            // overlap.
            arrived.await(5, TimeUnit.SECONDS)
            val fast = calls.submit<Int> { ApiRetrofit.createService(Probe::class.java).get("$base/fast").execute().code() }
            assertEquals(200, fast.get(5, TimeUnit.SECONDS)) // before the slow call ends
            release.countDown()
            slow.get(5, TimeUnit.SECONDS)
        } finally {
            // A second countDown is harmless, and it frees the slow handler if an assertion failed
            // before release.
            release.countDown()
            calls.shutdown()
            server.stop(0)
        }
    }
}
