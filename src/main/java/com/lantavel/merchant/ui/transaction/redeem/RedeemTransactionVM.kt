/*
 * Sends voucher and entitlement redemption requests through the data repository on an IO thread
 * and delivers the outcome to the view on the main thread. Each subscription is wrapped in
 * SingleCallbackWrapper together with the view and compositeDisposable, so it is tracked by the
 * base view model. Success calls a view callback chosen by the request kind, an API error shows a
 * dialog with its message, and both paths close the progress dialog.
 */
package com.lantavel.merchant.ui.transaction.redeem

import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RedeemTransactionVM(
    var view: RedeemTransactionContract.View,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {

    /**
     * type is matched against enum names, so only the exact strings POINTS or VALUE notify the
     * view; any other string skips both callbacks but still hides the progress dialog.
     */
    fun redeemVouchers(type: String, request: UpdateTransactionRequest) {
        dataRepository.redeemVoucher(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<GenericResponse>(view, compositeDisposable){
                override fun onSuccess(t: GenericResponse) {
                    // The voucher type decides which view callback is notified
                    when (type) {
                        EVoucherType.POINTS.name -> view.onRedeemedPoints(t)
                        EVoucherType.VALUE.name -> view.onRedeemedVouchers(t)
                    }
                    view.hideProgressDialog()
                }
                // Neither method opens the progress dialog, so the caller is expected to show it
                // before calling; both outcome paths here close it.
                override fun onApiError(t: ApiServiceException) {
                    view.showDialogMessage(t.errorMessage)
                    view.hideProgressDialog()
                }
            })
    }

    fun redeemEntitlements(request: UpdateTransactionRequest) {
        dataRepository.redeemEntitlements(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<GenericResponse>(view, compositeDisposable){
                override fun onSuccess(t: GenericResponse) {
                    view.onRedeemedEntitlements(t)
                    view.hideProgressDialog()
                }
                override fun onApiError(t: ApiServiceException) {
                    view.showDialogMessage(t.errorMessage)
                    view.hideProgressDialog()
                }
            })
    }
}
