/*
 * Turns HTTP results and transport exceptions into ApiServiceException objects that carry a
 * user-facing message and a status code. validateApiResponse works on a Retrofit Response, and
 * validateApiErrorResponse works on a status code plus a raw error body string; both branch on the
 * code in the same way. Only validateApiResponse lets anything through: 200 or 201 with a body.
 * Every other path in both methods throws. Error bodies are parsed with Gson into ErrorResponse or
 * ApiError, and parse failures fall back to fixed or default messages. The optional
 * ICredentialCallback gets forceLogOut on 401 and 403, and, only in validateApiErrorResponse,
 * offlineMode on 503. validateApiException returns its result instead of throwing it.
 */
package com.lantavel.merchant.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lantavel.merchant.dao.model.ApiError
import com.lantavel.merchant.dao.model.ErrorResponse
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.ICredentialCallback
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.Response

/**
 * Holds no state, and each branch builds its own Gson, so calls have no setup or order to respect.
 */
object ApiValidationUtil {
    /**
     * Returns normally only for 200 or 201 with a non-null body. Any other code, including other
     * 2xx codes such as 204, ends in an ApiServiceException carrying that code.
     */
    fun <T> validateApiResponse(
        response: Response<T>,
        defaultMessage: String = "Something went wrong. Try again",
        credential: ICredentialCallback? = null
    ) {
        when (response.code()) {
            in 200 .. 201 -> {
                // A success code with a null body is still a failure, and the code is appended to
                // the message, e.g. "... Try again - 201".
                if(response.body() == null) {
                    throw ApiServiceException("Something went wrong. Try again - ${response.code()}", response.code())
                }
            }
            401 -> {
                var message = "Session expired. Please login again."
                // A null body makes fromJson return null, which the ?. chain absorbs. Malformed
                // JSON is swallowed by the empty catch, so the default session message stays and
                // the logout and throw below still run.
                try {
                    val gson = GsonBuilder().create()
                    // errorBody().string() consumes the body stream, so each branch reads it at
                    // most once.
                    val errorJson = response.errorBody()?.string()
                    val errorResponse = gson.fromJson(errorJson, ErrorResponse::class.java)
                    message = errorResponse?.message ?: message
                } catch (e: Exception) {  }
                // forceLogOut runs before the throw, so the callback sees the same message the
                // caller later gets in the exception.
                credential?.forceLogOut(message)
                throw ApiServiceException(message, response.code())
            }
            403 -> {
                // 403 never reads the body and always uses the fixed session message.
                val message = "Session expired. Please login again."
                credential?.forceLogOut(message)
                throw ApiServiceException(message, response.code())
            }
            503 -> {
                try {
                    val gson = GsonBuilder().create()
                    val errorJson = response.errorBody()?.string()
                    val errorResponse = gson.fromJson(errorJson, ErrorResponse::class.java)
                    val message = errorResponse?.message ?: "App status is in-active, Contact administrator"
                    throw ApiServiceException(message, response.code())
                } catch (e: Exception) {
                    // The ApiServiceException thrown inside the try lands in this catch and is
                    // rethrown unchanged; only parse failures are replaced with the fixed
                    // inactive-app message.
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException("App status is in-active, Contact administrator", response.code())
                }
            }
            400 -> {
                throw ApiServiceException("App status is in-active, Contact administrator", response.code())
            }
            500 -> {
                throw ApiServiceException("Something went wrong. Try again", response.code())
            }
            405 -> {
                throw ApiServiceException("Invalid request", response.code())
            }
            Constants.UNPROCESSED_ENTITY -> {
                try {
                    val gson = Gson()
                    // A null or empty body makes fromJson yield null, which fails the non-null
                    // ApiError declaration; the outer catch then throws defaultMessage.
                    val typeError: ApiError = gson.fromJson(response.errorBody()?.string(), ApiError::class.java)
                    var message = "Something went wrong. Try again"
                    try {
                        // Takes the first message of the first entry in the errors map, e.g. an
                        // entry whose list starts with "Email taken" gives "Email taken". An empty
                        // map or an empty list makes first() throw, and the catch falls back to
                        // the top-level message.
                        message = typeError.errors?.entries?.first()?.value?.first() ?: message
                    } catch (e: Exception) {
                        message = typeError.message ?: message
                    }
                    throw ApiServiceException(message, response.code())
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException(defaultMessage, response.code())
                }
            }
            else -> {
                try {
                    // Any other code, e.g. 404 or 409, reads the body as ErrorResponse. A null
                    // body gives defaultMessage. An empty string makes fromJson return null, so
                    // .message fails and the catch also gives defaultMessage.
                    val errorJson = response.errorBody()?.string()
                    if (errorJson != null) {
                        val gson = Gson()
                        val errorResponse = gson.fromJson(errorJson, ErrorResponse::class.java)
                        val message = errorResponse.message ?: defaultMessage
                        throw ApiServiceException(message, response.code())
                    } else {
                        throw ApiServiceException(defaultMessage, response.code())
                    }
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException(defaultMessage, response.code())
                }
            }
        }
    }

    /**
     * Same mapping as validateApiResponse, but for a code and body the caller has already
     * extracted. There is no success branch, so a 2xx code reaches else and still throws.
     */
    fun validateApiErrorResponse(
        responseCode: Int,
        response: String?,
        defaultMessage: String = "Something went wrong. Try again",
        credential: ICredentialCallback? = null
    ) {
        when (responseCode) {
            401 -> {
                var message = "Session expired. Please login again."
                try {
                    val gson = GsonBuilder().create()
                    // response may be null. fromJson then returns null, and the default session
                    // message is kept.
                    val errorResponse = gson.fromJson(response, ErrorResponse::class.java)
                    message = errorResponse?.message ?: message
                } catch (e: Exception) {  }
                credential?.forceLogOut(message)
                throw ApiServiceException(message, responseCode)
            }
            403 -> {
                val message = "Session expired. Please login again."
                credential?.forceLogOut(message)
                throw ApiServiceException(message, responseCode)
            }
            503 -> {
                try {
                    val gson = GsonBuilder().create()
                    val errorResponse = gson.fromJson(response, ErrorResponse::class.java)
                    // offlineMode gets the server message or the fallback before the throw. If the
                    // body is null or unparseable, errorResponse.message fails first, offlineMode
                    // is skipped, and the catch throws the fixed message.
                    credential?.let {
                        it.offlineMode(errorResponse.message ?: "App status is in-active, Contact administrator")
                    }
                    throw ApiServiceException(
                        errorResponse.message ?: "App status is in-active, Contact administrator", responseCode)
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException("App status is in-active, Contact administrator", responseCode)
                }
            }
            400 -> {
                throw ApiServiceException("App status is in-active, Contact administrator", responseCode)
            }
            500 -> {
                throw ApiServiceException("Something went wrong. Try again", responseCode)
            }
            405 -> {
                throw ApiServiceException("Invalid request", responseCode)
            }
            Constants.UNPROCESSED_ENTITY -> {
                try {
                    val gson = Gson()
                    // Same first-error extraction as the Response variant; a null response string
                    // ends in defaultMessage through the outer catch.
                    val typeError: ApiError = gson.fromJson(response, ApiError::class.java)
                    var message = "Something went wrong. Try again"
                    try {
                        message = typeError.errors?.entries?.first()?.value?.first() ?: message
                    } catch (e: Exception) {
                        message = typeError.message ?: message
                    }
                    throw ApiServiceException(message, responseCode)
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException(defaultMessage, responseCode)
                }
            }
            else -> {
                try {
                    if (response != null) {
                        val gson = Gson()
                        val errorResponse = gson.fromJson(response, ErrorResponse::class.java)
                        val message = errorResponse.message ?: defaultMessage
                        throw ApiServiceException(message, responseCode)
                    } else {
                        throw ApiServiceException(defaultMessage, responseCode)
                    }
                } catch (e: Exception) {
                    if (e is ApiServiceException) throw e
                    else throw ApiServiceException(defaultMessage, responseCode)
                }
            }
        }
    }

    /**
     * Maps an exception caught around a network call to an ApiServiceException and returns it,
     * leaving the throw to the caller. ConnectException is a subclass of SocketException, so it
     * must be tested before the SocketException branch to keep its own message.
     */
    fun validateApiException(
        e: Exception,
        defaultMessage: String = "Something went wrong. Try again",
        defaultStatusCode: Int = 500
    ): ApiServiceException {
        return when (e) {
            is NullPointerException -> {
                // A NullPointerException is reported with code 404 and defaultMessage, not with
                // defaultStatusCode.
                ApiServiceException(defaultMessage, 404)
            }
            is ConnectException -> {
                ApiServiceException("Connection failed, Please make sure your internet connection", 500)
            }
            is SocketException, is UnknownHostException -> {
                ApiServiceException("No Internet Connection", 500)
            }
            is SocketTimeoutException -> {
                ApiServiceException("Connection Timeout, Try Again", 500)
            }
            else -> {
                // An existing ApiServiceException passes through as it is, keeping the message and
                // code chosen by the validate methods above.
                if (e is ApiServiceException) {
                    e
                } else {
                    ApiServiceException(defaultMessage, defaultStatusCode)
                }
            }
        }
    }
}
