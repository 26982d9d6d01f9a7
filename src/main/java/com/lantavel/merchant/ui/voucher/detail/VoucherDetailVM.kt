/*
 * Fetches one voucher through the repository and publishes the outcome as LiveData for the
 * activity to observe. Success sets the voucher, and an API error sets error. The subscription is
 * handed to SingleCallbackWrapper along with baseView and the shared compositeDisposable.
 */
package com.lantavel.merchant.ui.voucher.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

class VoucherDetailVM(
    var baseView: IBaseView,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {
    private val _voucherDetail = MutableLiveData<EntityVoucher>()
    /**
     * This exposes the backing MutableLiveData itself, so observers can also write to it.
     */
    val voucher: MutableLiveData<EntityVoucher>
        get() = _voucherDetail

    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException>
        get() = _error

    /**
     * Each call starts a separate request, and the latest result replaces the stored value.
     */
    fun fetchVoucher(voucherId: Int) {
        dataRepository
            .getEntityVoucher(voucherId)
            .subscribe(
                object : SingleCallbackWrapper<EntityVoucher>(
                baseView, compositeDisposable
            ) {
                override fun onSuccess(data: EntityVoucher) {
                    // LiveData.setValue must run on the main thread, so this relies on the
                    // callback being delivered there.
                    _voucherDetail.value = data
                }

                override fun onApiError(apiError: ApiServiceException) {
                    _error.value = apiError
                }
            })
    }
}
