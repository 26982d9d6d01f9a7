/*
 * Carries a status code alongside the message, so callers can choose how to react to a failed
 * service call.
 */
package com.lantavel.merchant.exception

class ApiServiceException : Exception {
    var statusCode = 0

    override val message: String?
        get() {
            return super.message
        }

    /**
     * This form leaves statusCode at 0 and message null, so errorMessage returns the fallback
     * text.
     */
    constructor() : super() {}
    constructor(message: String, statusCode: Int) : super(message) {
        this.statusCode = statusCode
    }

    constructor(message: String, cause: Throwable, statusCode: Int) : super(message, cause) {
        this.statusCode = statusCode
    }

    constructor(cause: Throwable, statusCode: Int) : super(cause) {
        this.statusCode = statusCode
    }

    val errorMessage: String
        get() = message ?: "Something went wrong. Try again"


    val isUnAuthorized: Boolean
        get() = statusCode == 401 || statusCode == 403 || statusCode == 503
}
