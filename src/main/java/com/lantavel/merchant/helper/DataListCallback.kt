/*
 * Callback contract that delivers either a list of T results or an ApiServiceException.
 */
package com.lantavel.merchant.helper

import com.lantavel.merchant.exception.ApiServiceException

interface DataListCallback<T> {

    fun onSuccess(data: List<T>)

    fun onFailure(e: ApiServiceException)
}
