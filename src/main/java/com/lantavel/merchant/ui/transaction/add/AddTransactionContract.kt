/*
 * Defines the view type AddTransactionVM holds, extending IBaseView with a callback for a
 * successful point assignment.
 */
package com.lantavel.merchant.ui.transaction.add

import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.mvvm.IBaseView

interface AddTransactionContract {

    interface View : IBaseView {

        fun onAssignPointSuccess(response: AssignPointResponse)
    }
}
