/*
 * Contract a screen implements for progress dialogs, toasts that default to Toast.LENGTH_LONG, and
 * info dialogs, plus string, network and credential callbacks.
 */
package com.lantavel.merchant.mvvm

import android.widget.Toast

interface IBaseView : IStringRes, INetworkManager, ICredentialCallback {
    fun showProgressDialog(message: String? = null)
    fun showProgressDialog(messageId: Int)
    fun hideProgressDialog()
    fun showToastMessage(message: String?, duration: Int = Toast.LENGTH_LONG)
    fun showToastMessage(message: Int, duration: Int = Toast.LENGTH_LONG)
    fun showInfoDialog(message: String)
}
