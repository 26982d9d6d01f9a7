/*
 * Declares the view contract: IBaseView plus a callback receiving a VoucherTransactionUpdate
 * response.
 */
package com.lantavel.merchant.ui.transaction.edit

import com.lantavel.merchant.dao.model.transaction.VoucherTransactionUpdate
import com.lantavel.merchant.mvvm.IBaseView

interface EditTransactionContract {
    interface View : IBaseView {
        fun onUpdatePointSuccess(response: VoucherTransactionUpdate)
    }

}
