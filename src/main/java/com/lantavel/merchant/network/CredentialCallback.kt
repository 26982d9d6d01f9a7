package com.lantavel.merchant.network

import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.ICredentialCallback
import com.lantavel.merchant.utils.ApiValidationUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Abstract class
 * Validates the API response and forwards the result to onSuccess or onError
 *
 * */
abstract class CredentialCallback<T>(private val callback: ICredentialCallback) : Callback<T> {

    /**
     * API response
     * Check wether the response 401 and send callback to manage 401
     * if not send the normal response to the caller/subscriber
     */
    override fun onResponse(call: Call<T>, response: Response<T>) {
        try {

            // Throws ApiServiceException for a failed response, so onSuccess runs only after
            // validation passes.
            ApiValidationUtil.validateApiResponse(
                response,
                defaultErrorMessage,
                callback
            )

            // Exceptions other than ApiServiceException thrown by onSuccess are not caught here.
            onSuccess(call, response)

        } catch (e: ApiServiceException) {
            // UnAuthorized 401 responses are not forwarded to onError
            if (!(e.isUnAuthorized)) {
                onError(e)
            }
        }
    }

    /**
     * Subclasses may override this. It is used for failed responses and in onFailure.
     */
    open val defaultErrorMessage: String
        get() = "Something went wrong. Try again"

    /**
     * Incase of some unexpected exception
     * */
    override fun onFailure(call: Call<T>, t: Throwable) {
        // API exception
        val exc = ApiValidationUtil.validateApiException(t as Exception, defaultErrorMessage)
        // Network and conversion failures arrive here, mapped with the default message.
        onError(exc)
    }

    abstract fun onError(apiException: ApiServiceException)

    abstract fun onSuccess(call: Call<T>, response: Response<T>)


}
