/*
 * Callback contract that delivers either one result of type T or an ApiServiceException.
 */
package com.lantavel.merchant.helper

import com.lantavel.merchant.exception.ApiServiceException

interface DataCallback<T> {

    fun onSuccess(data: T)

    fun onFailure(e: ApiServiceException)
}
