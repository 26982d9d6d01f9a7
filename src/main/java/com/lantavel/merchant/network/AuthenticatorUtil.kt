package com.lantavel.merchant.network

import okhttp3.Response

object AuthenticatorUtil {

    /**
     * Counts this response and every prior response in its chain, so the first attempt gives 1.
     */
    @JvmStatic
    fun responseCount(response: Response): Int {
        var result = 1
        var prior = response.priorResponse
        while (prior != null) {
            result++
            prior = prior.priorResponse
        }
        return result
    }
}
