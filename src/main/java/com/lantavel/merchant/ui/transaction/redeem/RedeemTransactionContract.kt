/*
 * Callbacks that RedeemTransactionActivity implements to receive each redemption type's successful
 * response, plus messages to display in a dialog.
 */
package com.lantavel.merchant.ui.transaction.redeem

import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.mvvm.IBaseView

interface RedeemTransactionContract {

    interface View : IBaseView {
        fun onRedeemedVouchers(response: GenericResponse)
        fun onRedeemedPoints(response: GenericResponse)
        fun onRedeemedEntitlements(response: GenericResponse)
        fun showDialogMessage(message: String)
    }
}
