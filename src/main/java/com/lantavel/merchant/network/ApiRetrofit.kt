package com.lantavel.merchant.network

import android.os.Build
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lantavel.merchant.helper.glide.Tls12SocketFactory
import com.lantavel.merchant.mvvm.IDataManager
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.CacheControl
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiRetrofit {

    /**
     * Built once. Each service reuses its base URL and converters through newBuilder, with its own
     * client.
     */
    private val apiRetrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        Log.d("ApiService", "Creating retrofit client")

        Retrofit.Builder()
            .baseUrl(System.getProperty("merchant.api.url") ?: "https://api.example/merchant/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }


    private val gson: Gson
        @JvmStatic // to access it from another java class
        get() = GsonBuilder().setLenient().create()

    /**
     * Configure Okhttpclient to make TLS calls
     */
    private fun enableTls12OnPreLollipop(client: OkHttpClient.Builder) {
        // The caller enters only for SDK 21 and below, so devices under 16 leave the builder
        // unchanged.
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.JELLY_BEAN..Build.VERSION_CODES.LOLLIPOP) {
            try {
                val trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustManagerFactory.init(null as KeyStore?)
                val trustManagers = trustManagerFactory.trustManagers
                // A failed check throws IllegalStateException, which the catch logs, keeping the
                // default socket factory.
                check(trustManagers.size == 1 && trustManagers[0] is X509TrustManager) {
                    "Unexpected default trust managers:" + trustManagers.contentToString()
                }
                val trustManager = trustManagers[0] as X509TrustManager
                SSLContext.getInstance("SSL").init(null, arrayOf<TrustManager>(trustManager), null)
                val sc = SSLContext.getInstance("TLSv1.2")
                sc.init(null, null, null)
                client.sslSocketFactory(Tls12SocketFactory(sc.socketFactory), trustManager)
                // Specs are tried in order: TLS 1.2 with modern ciphers, then the compatible set,
                // then cleartext.
                val cs = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()
                val specs = mutableListOf<ConnectionSpec>()
                specs.add(cs)
                specs.add(ConnectionSpec.COMPATIBLE_TLS)
                specs.add(ConnectionSpec.CLEARTEXT)
                client.connectionSpecs(specs)
            } catch (exc: Exception) {
                Log.e(
                    "OkHttpTLSCompat",
                    "Error while setting TLS 1.2",
                    exc
                )
            }

        }
    }

    /**
     * Create services with or without openhttp interceptor and authentication
     * */

    @JvmStatic // to access it from another java class
    @Synchronized
    fun <T> createService(
        service: Class<T>,
        dataManager: IDataManager? = null,
        httpBuilder: ((OkHttpClient.Builder) -> Unit)? = null
    ): T {

        val okHttpClient = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
        // Make TLS calls
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            enableTls12OnPreLollipop(okHttpClient)
        }

        // Interceptors added here run before the header interceptor, so they see the request
        // without Authorization; network interceptors added here run after it.
        httpBuilder?.let {
            it(okHttpClient)
        }

        //If this api call requires authentication then set header
        val sharedPreferenceManager = dataManager?.sharedPreferenceManager
        okHttpClient.addInterceptor(Interceptor.invoke {
            // Adding authorization header specific to this particular service
            var request = it.request()
            // The lock on ApiRetrofit is held only while the headers are built; proceed runs
            // after it, so requests from these clients go out side by side.
            synchronized(this) {
                // If building the headers fails, the original request is still sent without them.
                try {
                    val builder = request.newBuilder()
                    // The token is read on every request, so a refreshed token applies from the
                    // next request on.
                    sharedPreferenceManager?.run {
                        builder.addHeader(
                            "Authorization",
                            "Bearer $token"
                        )
                    }
                    builder.addHeader("Accept", "application/json")
                    // A null dataManager counts as offline, so cached responses up to 7 days stale
                    // are accepted.
                    if (dataManager != null && dataManager.isNetworkConnected()) {
                        // Add cache control 5 sec while online
                        builder.header("Cache-Control", "public, max-age=5")
                    } else {
                        // Otherwise accept cached responses up to 7 days stale
                        builder.cacheControl(
                            CacheControl.Builder()
                                .maxStale(7, TimeUnit.DAYS)
                                .build()
                        )
                    }
                    request = builder.build()

                } catch (exc: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(exc)
                    exc.printStackTrace()
                }
            }
            return@invoke it.proceed(request)
        })

        // Refresh the token when the server answers with an authentication challenge
        sharedPreferenceManager?.let {
            // The refresh client built by the authenticator passes no dataManager, so a 401 on the
            // refresh call cannot re-enter the authenticator.
            okHttpClient.authenticator(CustomAuthenticatorV2.getInstance(it))
        }

        val adapter = apiRetrofit.newBuilder()
            .client(okHttpClient.build()).build()

        return adapter.create(service)
    }


}
