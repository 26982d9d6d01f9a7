/*
 * Callbacks that force a logout or switch to offline mode, each with a nullable message.
 */
package com.lantavel.merchant.mvvm

interface ICredentialCallback {
    fun forceLogOut(message: String?)
    fun offlineMode(message: String?)
}
