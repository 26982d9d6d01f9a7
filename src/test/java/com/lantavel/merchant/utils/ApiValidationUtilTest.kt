/*
 * Pins how ApiValidationUtil.validateApiErrorResponse turns a status code and body into an
 * ApiServiceException, and how validateApiException maps thrown exceptions. The local answer()
 * helper fails the test when nothing is thrown, and otherwise flattens the exception into "code
 * message". A fake ICredentialCallback records forceLogOut and offlineMode calls in order, and the
 * whole sequence is checked after all cases. validateApiException returns its result instead of
 * throwing.
 */
package com.lantavel.merchant.utils

import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.ICredentialCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** Table 0.3: how API errors become messages, and which of them log out or go offline. */
class ApiValidationUtilTest {

    @Test
    fun errorResponsesBecomeMessagesAndSideEffects() {
        val effects = mutableListOf<String>()
        val credential = object : ICredentialCallback {
            override fun forceLogOut(message: String?) { effects += "logout: $message" }
            override fun offlineMode(message: String?) { effects += "offline: $message" }
        }
        fun answer(code: Int, body: String?): String = try {
            ApiValidationUtil.validateApiErrorResponse(code, body, credential = credential)
            fail("no exception for $code")
            ""
        } catch (e: ApiServiceException) {
            "${e.statusCode} ${e.errorMessage}"
        }
        val expired = "Session expired. Please login again."
        val inactive = "App status is in-active, Contact administrator"
        // A 401 uses the body's message and falls back to the expiry text on a null body. A 403
        // ignores its body.
        assertEquals("401 Bad token", answer(401, """{"message":"Bad token"}"""))
        assertEquals("401 $expired", answer(401, null))
        assertEquals("403 $expired", answer(403, """{"message":"Forbidden"}"""))
        // A 503 uses the body's message, or the inactive text when there is no body.
        assertEquals("503 Closed", answer(503, """{"message":"Closed"}"""))
        assertEquals("503 $inactive", answer(503, null))
        // A 422 prefers the first field error over message, and falls back to message when errors
        // is empty.
        assertEquals("422 Too much", answer(422, """{"message":"Bad","errors":{"amount":["Too much"]}}"""))
        assertEquals("422 Bad", answer(422, """{"message":"Bad","errors":{}}"""))
        assertEquals("404 Member not found", answer(404, """{"message":"Member not found"}"""))
        assertEquals("404 Something went wrong. Try again", answer(404, ""))
        // A 400 gives the inactive text even when the body has a message.
        assertEquals("400 $inactive", answer(400, """{"message":"x"}"""))
        assertEquals("500 Something went wrong. Try again", answer(500, """{"message":"x"}"""))
        assertEquals("405 Invalid request", answer(405, null))
        // Only the 401 and 403 answers logged out, and only the 503 with a body went offline. The
        // null-body 503 and the other codes here left no effect.
        assertEquals(listOf("logout: Bad token", "logout: $expired", "logout: $expired", "offline: Closed"), effects)
    }

    @Test
    fun exceptionsBecomeMessages() {
        fun answer(e: Exception) = ApiValidationUtil.validateApiException(e).let { "${it.statusCode} ${it.errorMessage}" }
        // A NullPointerException maps to 404 with the generic text, while the
        // IllegalStateException below gives 500.
        assertEquals("404 Something went wrong. Try again", answer(NullPointerException("No list")))
        assertEquals("500 Connection failed, Please make sure your internet connection", answer(ConnectException()))
        assertEquals("500 No Internet Connection", answer(SocketException()))
        assertEquals("500 No Internet Connection", answer(UnknownHostException()))
        assertEquals("500 Connection Timeout, Try Again", answer(SocketTimeoutException()))
        // An ApiServiceException passes through with its code and message kept.
        assertEquals("422 Kept", answer(ApiServiceException("Kept", 422)))
        assertEquals("500 Something went wrong. Try again", answer(IllegalStateException("x")))
    }
}
