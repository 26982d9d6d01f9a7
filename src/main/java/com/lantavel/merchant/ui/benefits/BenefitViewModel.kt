/*
 * Loads benefits data from the data repository and publishes each result through LiveData for the
 * screens to observe. The data is the benefit summary, vouchers of two kinds, and entitlements.
 * Every fetch follows the same path: a repository Single runs on the RxJava IO scheduler and
 * delivers its result on the Android main thread. A SingleCallbackWrapper, built with the view and
 * the shared composite disposable, sends success to one field and an API failure to the common
 * error. The fetches share no state except the error field, so callers may start them in any order
 * and any number of times.
 */
package com.lantavel.merchant.ui.benefits

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.model.EntityBenefit
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Each fetch method fills exactly one of the LiveData fields below, and all of them report
 * failures through the shared error.
 */
class BenefitViewModel constructor(var baseView: IBaseView,
                                   dataManager: IDataManager
) : BaseViewModel(dataManager) {

    // benefits data
    private val _entityBenefits = MutableLiveData<EntityBenefit>()
    /**
     * Value and point vouchers come from the same repository call. They are kept apart only by
     * which fetch method filled them.
     */
    private val _valueVouchers = MutableLiveData<List<EntityVoucher>>()
    private val _pointVouchers = MutableLiveData<List<EntityVoucher>>()
    private val _entitlements = MutableLiveData<List<EntityEntitlement>>()
    val entityBenefits get() = _entityBenefits
    val valueVouchers get() = _valueVouchers
    val pointVouchers get() = _pointVouchers
    val entitlements get() = _entitlements

    // common error
    private val _error = MutableLiveData<ApiServiceException>()
    /**
     * Read-only view of the shared error. Every fetch writes here, so a newer failure replaces an
     * older one, and the value alone does not say which fetch failed.
     */
    val error: LiveData<ApiServiceException> get() = _error

    fun fetchMemberVoucherByValue() {
        // The voucher type is passed as the enum constant's name. This call asks for "VALUE", and
        // the points fetch below asks for "POINTS".
        dataRepository.getEntityVouchers(EVoucherType.VALUE.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<EntityVoucher>>(baseView, compositeDisposable) {
                override fun onSuccess(t: List<EntityVoucher>) {
                    // Assigning value directly works because observeOn above delivers this
                    // callback on the main thread. LiveData's setValue throws when called from any
                    // other thread.
                    _valueVouchers.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun fetchMemberVoucherByPoints() {
        dataRepository.getEntityVouchers(EVoucherType.POINTS.name)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<EntityVoucher>>(baseView, compositeDisposable) {
                override fun onSuccess(t: List<EntityVoucher>) {
                    _pointVouchers.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun fetchMemberEntitlements() {
        dataRepository.getEntityEntitlements()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<EntityEntitlement>>(baseView, compositeDisposable) {
                override fun onSuccess(t: List<EntityEntitlement>) {
                    _entitlements.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun fetchEntityBenefits() {
        dataRepository.getEntityBenefits()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<EntityBenefit>(baseView, compositeDisposable) {
                override fun onSuccess(t: EntityBenefit) {
                    _entityBenefits.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }


}
