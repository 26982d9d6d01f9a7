/*
 * Handler callback that stores the message's data bundle and reads a response code from it,
 * falling back to msg.what. Codes 401 and 403 force a logout, 503 switches to offline mode, and
 * any other code goes to receiveMessage. Subclasses then read isSuccess, message and responseCode
 * from that stored bundle.
 */
package com.lantavel.merchant.helper

import android.os.Bundle
import android.os.Handler
import android.os.Message

import com.lantavel.merchant.mvvm.ICredentialCallback

abstract class MyHandlerCallback(
    private val callback: ICredentialCallback?
) : Handler.Callback {

    private var bundle: Bundle? = null
    protected var responseCode = 0
        private set

    protected val isSuccess: Boolean
        get() = bundle?.getBoolean("SUCCESS") ?: false

    protected val message: String
        get() = bundle?.getString("MESSAGE", "Something went wrong. Try again")
            ?: "Something went wrong. Try again"

    protected open fun receiveMessage(msg: Message) {}

    override fun handleMessage(msg: Message): Boolean {
        bundle = msg.data
        responseCode = bundle?.getInt("response_code", msg.what) ?: 0
        when (responseCode) {
            401, 403 -> callback?.forceLogOut("Session expired. Please login again.")
            503      -> callback?.offlineMode(message)
            else     -> receiveMessage(msg)
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false
    }
}
