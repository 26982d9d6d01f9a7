/*
 * Loads the voucher or point entries tied to a scanned QR code and publishes them through
 * LiveData. fetchPoints asks dataRepository for the entries on the io scheduler and delivers the
 * result on the main thread. SingleCallbackWrapper receives the view and compositeDisposable; it
 * sends success into list and API failures into error. Observers read only the public list and
 * error properties.
 */
package com.lantavel.merchant.ui.voucher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantavel.merchant.dao.model.voucher.MemberVoucherResponse
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class PointListVM(var view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _list: MutableLiveData<List<MemberVoucherResponse.Data>> = MutableLiveData()
    var list: LiveData<List<MemberVoucherResponse.Data>> = _list

    private val _error: MutableLiveData<ApiServiceException> = MutableLiveData()
    var error: LiveData<ApiServiceException> = _error

    fun fetchPoints(qrCode: String) {
        dataRepository
            .getPoints(qrCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<MemberVoucherResponse.Data>>(view, compositeDisposable) {
                override fun onSuccess(t: List<MemberVoucherResponse.Data>) {
                    // Set through value rather than postValue. That is only allowed on the main
                    // thread, which observeOn guarantees here.
                    _list.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
