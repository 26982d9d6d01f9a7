/*
 * Loads the merchant profile and validates scanned membership QR codes for the home screen.
 * fetchMerchantProfile tries the remote profile when the view reports a connection. It falls back
 * to the locally stored profile when offline or when the remote call reports an API error, so only
 * a failed local read reaches the error LiveData. Each request subscribes on the io scheduler and
 * delivers on the main thread through a SingleCallbackWrapper built with the view and the shared
 * compositeDisposable. Profile results go out through LiveData, while QR validation answers the
 * view directly.
 */
package com.lantavel.merchant.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.dao.model.member.MemberDetailResponse
import com.lantavel.merchant.dao.model.user.MerchantDetail
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HomeVM(var view: HomeContract.View, dataManager: IDataManager) :
    BaseViewModel(dataManager) {

    private val _merchantDetail = MutableLiveData<MerchantDetail>()
    /**
     * Filled by whichever profile load succeeds, remote or local.
     */
    val merchantDetail: LiveData<MerchantDetail> = _merchantDetail

    private val _error = MutableLiveData<ApiServiceException>()
    /**
     * Set only when the local read fails, because remote API errors are turned into a local
     * fallback.
     */
    val error: LiveData<ApiServiceException> = _error

    fun fetchMerchantProfile() {
        if (view.isNetworkConnected()) {
            dataRepository.getRemoteMerchantProfile()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                    SingleCallbackWrapper<MerchantDetail>(view, compositeDisposable) {
                    override fun onSuccess(t: MerchantDetail) {
                        _merchantDetail.value = t
                    }

                    override fun onApiError(t: ApiServiceException) {
                        // A remote failure is not shown to the user; the stored profile is tried
                        // instead.
                        fetchLocalMerchantProfile()
                    }
                })
        } else {
            // The offline path never touches the network.
            fetchLocalMerchantProfile()
        }
    }

    private fun fetchLocalMerchantProfile() {
        dataRepository.getLocalMerchantProfile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallbackWrapper<MerchantDetail>(view, compositeDisposable) {
                override fun onSuccess(t: MerchantDetail) {
                    _merchantDetail.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun validateMembershipCode(qrCode: String) {
        view.showProgressDialog(null)
        dataRepository.validateQrCode(qrCode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                SingleCallbackWrapper<MemberDetailResponse>(view, compositeDisposable) {
                override fun onSuccess(t: MemberDetailResponse) {
                    // Hiding on both outcomes closes the dialog opened before the request.
                    view.hideProgressDialog()
                    val memberDetail = t.data?.member
                    // This is the only call to membershipValidationResult here, and it always
                    // passes success as true; API errors show an info dialog instead.
                    view.membershipValidationResult(qrCode, memberDetail!!, true)
                }

                override fun onApiError(t: ApiServiceException) {
                    view.hideProgressDialog()
                    view.showInfoDialog(t.errorMessage)
                }
            })
    }
}
