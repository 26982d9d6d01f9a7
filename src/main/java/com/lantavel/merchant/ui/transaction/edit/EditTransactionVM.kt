/*
 * Sends transaction edits to the data repository and publishes each outcome as LiveData for the
 * screen to observe. Both update calls run the request on an IO thread, switch to the main thread
 * and pass the result to a SingleCallbackWrapper built with the view and the shared composite
 * disposable. Voucher and entitlement results go to separate success streams but share one error
 * stream, so an error observer cannot tell from that stream which update failed.
 */
package com.lantavel.merchant.ui.transaction.edit

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.transaction.EntitlementTransactionUpdate
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.dao.model.transaction.VoucherTransactionUpdate
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditTransactionVM(var view: EditTransactionContract.View, dataManager: IDataManager) :
    BaseViewModel(dataManager) {
    /**
     * Mutable holders stay private and are exposed only as read-only LiveData, so only this class
     * can publish results.
     */
    private val _success = MutableLiveData<VoucherTransactionUpdate>()
    val success: LiveData<VoucherTransactionUpdate> = _success
    private val _entitlementSuccess = MutableLiveData<EntitlementTransactionUpdate>()
    val entitlementSuccess: LiveData<EntitlementTransactionUpdate> = _entitlementSuccess
    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException> = _error

    fun updateVoucherTransaction(request: UpdateTransactionRequest) {
        dataRepository.updateTransaction(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<VoucherTransactionUpdate>(
                view,
                compositeDisposable
            ) {
                override fun onSuccess(t: VoucherTransactionUpdate) {
                    // Assigning value directly works here because observeOn delivers on the main
                    // thread, where LiveData's setValue must be called.
                    _success.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun updateEntitlementTransaction(request: UpdateTransactionRequest) {
        // Only the entitlement path shows a progress dialog before its request; the voucher path
        // starts without one.
        view.showProgressDialog(R.string.updating)
        dataRepository.updateEntitlementTransaction(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<EntitlementTransactionUpdate>(
                view,
                compositeDisposable
            ) {
                override fun onSuccess(t: EntitlementTransactionUpdate) {
                    _entitlementSuccess.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
