/*
 * Reports whether a network connection is available, as one boolean query.
 */
package com.lantavel.merchant.mvvm

interface INetworkManager {
    fun isNetworkConnected(): Boolean
}
