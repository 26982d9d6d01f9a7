/*
 * Refreshes the bearer token when a server answers with an authentication challenge, then hands
 * OkHttp the rejected request with the new token so it is retried. The refresh call goes through a
 * service from ApiRetrofit.createService with no data manager, so that client sends no
 * Authorization header and has no authenticator. Instances come only through the companion's
 * getInstance, since the constructor is private.
 */
package com.lantavel.merchant.network

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lantavel.merchant.dao.api.ApiService
import com.lantavel.merchant.dao.model.RefreshTokenResponse
import com.lantavel.merchant.dao.preferences.SharedPreferenceManager
import com.lantavel.merchant.helper.SingletonHolder
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class CustomAuthenticatorV2 private constructor(
    private val sharedPreferences: SharedPreferenceManager
) : Authenticator {
    private val TAG = "Authenticator"

    /**
     * Retry the same request after getting new token
     * */
    override fun authenticate(route: Route?, response: Response): Request? {
        Log.i(TAG, "####authenticate - $response")
        // Returning null makes OkHttp stop retrying and pass the challenge response back to the
        // caller.
        if (AuthenticatorUtil.responseCount(response) >= 3) {
            return null // If we've failed 3 times, give up.
        }
        var request: Request? = null
        return try {
            val token = sharedPreferences.token
            val apiService =
                ApiRetrofit.createService(
                    ApiService::class.java
                )
            // execute blocks the OkHttp thread that is running authenticate until the refresh call
            // returns.
            val responseCall = apiService.refreshToken(token).execute()
            // An unsuccessful refresh leaves request null, so no retry happens.
            if (responseCall.isSuccessful) {
                val responseValue: RefreshTokenResponse? = responseCall.body()
                val newToken = responseValue?.newToken

                // A missing token throws, which the catch below turns into a null result.
                if (newToken != null) {
                    //update token to storage
                    sharedPreferences.token = newToken

                    // Add new header to rejected request and retry it
                    request = response.request.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization","Bearer "+ newToken)
                        .build()
                } else {
                    // Server returned no token
                    throw  NullPointerException("New Token not found")
                }



            }
            request
        } catch (e: Exception) {
            e.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(e)

            null
        }

    }

    /**
     * Singleton
     * */
    companion object : SingletonHolder<CustomAuthenticatorV2, SharedPreferenceManager>(
            ::CustomAuthenticatorV2
        )
}
