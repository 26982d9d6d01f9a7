/*
 * Turns chat broadcasts into callbacks on an optional listener: a true SYNC_ALL extra asks for a
 * full refresh and passes the whole intent along, while otherwise a positive MESSAGE_ID extra asks
 * for a refresh of that one message.
 */
package com.lantavel.merchant.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ChatReceiver(private val iChatRefreshListener: IChatRefreshListener?) : BroadcastReceiver() {

    companion object {
        /** Refresh all messages  */
        const val SYNC_ALL = "SYNC_ALL"

        /** Id of message which is to refresh  */
        const val MESSAGE_ID = "MESSAGE_ID"

        /** CHAT BROADCAST  */
        const val CHAT_INTENT = "com.lantavel.merchant.CHAT_INTENT"
    }

    /**
     * A broadcast is dropped if it has no extras, if its id is missing or not positive, or if the
     * listener is null. When both extras are present, SYNC_ALL takes precedence.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val bundle = intent.extras
        if (bundle != null) {
            val isSyncAll = bundle.getBoolean(SYNC_ALL, false)
            if (isSyncAll) {
                iChatRefreshListener?.notifyAllMessages(intent)
            } else {
                val messageId = bundle.getInt(MESSAGE_ID, 0)
                if (messageId > 0) {
                    iChatRefreshListener?.notifyMessage(messageId)
                }
            }
        }
    }

    interface IChatRefreshListener {
        fun notifyMessage(appMessageId: Int)
        fun notifyAllMessages(intent: Intent?)
    }
}
