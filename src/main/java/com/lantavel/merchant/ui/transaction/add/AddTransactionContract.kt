package com.lantavel.merchant.ui.transaction.add

import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.mvvm.IBaseView

interface AddTransactionContract {

    /**
     * The assign-point screen must also implement ICredentialCallback, because AddTransactionVM
     * casts it to that.
     */
    interface View : IBaseView {

        /**
         * This is called with the server response after points are assigned.
         */
        fun onAssignPointSuccess(response: AssignPointResponse)
    }
}
