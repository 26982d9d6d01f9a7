/*
 * Glide library module that builds an OkHttp client with redirects, retries, no cache and fixed
 * timeouts. On API 21 or lower it installs that client as Glide's loader for GlideUrl requests. On
 * those versions enableTls12OnPreLollipop first sets the builder up for TLS 1.2 and the client is
 * built afterwards. On newer versions the builder is discarded and Glide's registry is left
 * unchanged.
 */
package com.lantavel.merchant.helper.glide

import android.content.Context
import android.os.Build
import android.util.Log

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule

import java.io.InputStream
import java.security.KeyStore
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * On API 21 and below, replaces Glide's URL loader with an OkHttp client that has TLS 1.2 enabled.
 */
class OkHttpLibraryGlideModule: LibraryGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        Log.d("LibraryGlideModule","####registerComponents")
        var client: OkHttpClient.Builder = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .cache(null)
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            client = enableTls12OnPreLollipop(client)
            registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client.build()))
        }
    }

    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder): OkHttpClient.Builder {
        // Below API 16 the builder comes back untouched, yet the caller still builds and registers
        // the client.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN..Build.VERSION_CODES.LOLLIPOP) {
            try {
                val tlsContext: SSLContext = SSLContext.getInstance("TLSv1.2")
                tlsContext.init(null, null, null)
                val factory: TrustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                factory.init(null as KeyStore?)
                val trustManagers: Array<TrustManager> = factory.trustManagers
                // Throws IllegalStateException unless the platform supplies exactly one
                // X509TrustManager.
                check(!(trustManagers.size != 1 || trustManagers[0] !is X509TrustManager)) { "Unexpected default trust managers:" + trustManagers.contentToString() }
                val trustManager: X509TrustManager = trustManagers[0] as X509TrustManager


                SSLContext.getInstance("TLS").init(null, arrayOf<TrustManager>(trustManager), null)
                 val socketFactory = tlsContext.socketFactory
                client.sslSocketFactory(Tls12SocketFactory(socketFactory), trustManager)


                // OkHttp uses the first spec in this list that the connection supports. CLEARTEXT
                // keeps plain http URLs usable.
                val cs: ConnectionSpec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()

                val specs: MutableList<ConnectionSpec> = ArrayList()
                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)

                 client.connectionSpecs(specs)
            } catch (exc: Throwable) {
                // A failure only logs. Settings applied before the failure stay on the returned
                // builder, so a failed trust-manager check leaves no TLS changes.
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc)
            }
        }

        return client
    }
}
