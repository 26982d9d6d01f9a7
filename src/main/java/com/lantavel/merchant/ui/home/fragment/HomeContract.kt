/*
 * Declares the callbacks a home screen view exposes: messages, refresh and empty states, voucher
 * list binding, point-assignment results and opening the add-transaction screen.
 */
package com.lantavel.merchant.ui.home.fragment

import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.dao.model.model.EntityVoucher

interface HomeContract {
    interface View {
        fun showSnackBarMessage(msg: String)
        fun onAssignedPointSuccess(response: AssignPointResponse)
        fun swipeRefreshing(refreshing: Boolean)
        fun emptyStateVisibility()
        fun onBindVouchers(list: List<EntityVoucher>)
        fun navigateToAddTransaction(transactionDetail: TransactionDetail)
    }
}
