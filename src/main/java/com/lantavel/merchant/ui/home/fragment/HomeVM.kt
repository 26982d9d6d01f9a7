/*
 * ViewModel that publishes three LiveData streams: points vouchers, a validated transaction detail
 * and API errors. The streams are backed by private mutable fields, so only this class posts
 * values. Each request runs on the IO scheduler and delivers on the main thread through
 * SingleCallbackWrapper, which receives view and compositeDisposable. Both requests report
 * failures to the same error stream.
 */
package com.lantavel.merchant.ui.home.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.dao.model.member.ValidationRequest
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.dao.model.voucher.MemberValidationResponse
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * view is a var so the fragment can repoint it to the current activity when this ViewModel
 * survives recreation.
 */
class HomeVM(var view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {
    private val _list = MutableLiveData<List<EntityVoucher>>()
    private val _error = MutableLiveData<ApiServiceException>()
    private val _trDetails = MutableLiveData<TransactionDetail>()

    val list: LiveData<List<EntityVoucher>> get() = _list
    val trDetails: LiveData<TransactionDetail> get() = _trDetails
    val error: LiveData<ApiServiceException> get() = _error

    /**
     * Asks for vouchers of type POINTS, passed by the enum's name. Each success replaces the whole
     * list.
     */
    fun fetchEntityVouchers() {
        dataRepository.getEntityVouchers(EVoucherType.POINTS.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<EntityVoucher>>(view, compositeDisposable) {
                override fun onSuccess(t: List<EntityVoucher>) {
                    _list.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    /**
     * The request carries only qrCode and voucherId from the given detail.
     */
    fun validateMemberVoucher(transactionDetail: TransactionDetail) {

        dataRepository.validateMemberVoucher(
                ValidationRequest().apply {
                        qrCode = transactionDetail.qrCode
                        voucherId = transactionDetail.voucherId
                }
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<MemberValidationResponse.Data>(view, compositeDisposable) {
                    override fun onSuccess(t: MemberValidationResponse.Data) {
                        // apply mutates and returns the caller's own TransactionDetail, so the
                        // caller's object also gains memberVoucherId before observers receive it.
                        _trDetails.value = transactionDetail.apply { memberVoucherId = t.memberVoucherId }
                    }

                    override fun onApiError(t: ApiServiceException) {
                        _error.value = t
                    }
                })
    }
}
