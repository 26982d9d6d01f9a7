/*
 * Submits an assign-point request for a member voucher and reports the outcome through two
 * LiveData streams. success carries the AssignPointResponse and error carries the
 * ApiServiceException. AddTransactionActivity observes both and hides its progress dialog on
 * either.
 */
package com.lantavel.merchant.ui.transaction.add

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantavel.merchant.dao.model.AssignPointRequest
import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * view is a var so the activity can rebind it when a retained instance is reused.
 */
class AddTransactionVM(
    var view: AddTransactionContract.View,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {

    private val _success: MutableLiveData<AssignPointResponse> = MutableLiveData()
    val success: LiveData<AssignPointResponse> = _success

    private val _error: MutableLiveData<ApiServiceException> = MutableLiveData()
    val error: LiveData<ApiServiceException> = _error

    fun assignPointVoucher(memberVoucherId: Int, request: AssignPointRequest) {

        // The request runs on the io scheduler and callbacks arrive on the main thread, where
        // LiveData.value may be set. Each call starts a separate request.
        dataRepository
            .assignPointVoucher(memberVoucherId, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<AssignPointResponse>(view, compositeDisposable) {
                override fun onSuccess(t: AssignPointResponse) {
                    _success.value = t
                }
                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
