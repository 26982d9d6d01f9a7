/*
 * Loads a member's available programs and submits member activation through the data repository,
 * publishing the results as LiveData. Each request runs on the io scheduler and is delivered on
 * the main thread, inside a SingleCallbackWrapper that receives the view and the composite
 * disposable. List failures go to error for the fragment to handle, while activation failures are
 * shown directly through the view. Because view is a var, the fragment can point it at the current
 * activity after the stored model is reused.
 */
package com.lantavel.merchant.ui.member.program

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Publishes the program list and activation results as LiveData.
 */
class MemberProgramVM(var view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    /**
     * Each stream pairs a private mutable holder with a read-only LiveData, so only this class can
     * publish values.
     */
    private val _memberPrograms = MutableLiveData<List<MemberProgramDetail>>()
    val memberPrograms: LiveData<List<MemberProgramDetail>> = _memberPrograms

    private val _activation = MutableLiveData<GenericResponse>()
    val activation: LiveData<GenericResponse> = _activation

    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException> = _error

    private val _activationError = MutableLiveData<ApiServiceException>()
    val activationError: LiveData<ApiServiceException> = _activationError

    /**
     * @param memberId the ID of the member whose available programs are fetched
     **/
    fun fetchPrograms(memberId: Int) {
        // Delivery must stay on the main thread, because the value assignments below are only
        // allowed there.
        dataRepository.getMemberAvailablePrograms(memberId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<MemberProgramDetail>>(
                view,
                compositeDisposable
            ) {
                override fun onSuccess(t: List<MemberProgramDetail>) {
                    // Each success replaces the whole published list, and observers receive only
                    // the latest one.
                    _memberPrograms.value = t
                }

                // Fetching shows no progress dialog, so the failure is only stored, and the
                // fragment's error observer stops its spinner.
                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }

    fun activateMember(memberProgramId: Int, formRequest: MemberFormRequest) {
        // The dialog is shown before the request, and onApiError below hides it.
        view.showProgressDialog(R.string.loading)

        dataRepository.activateMember(memberProgramId, formRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<GenericResponse>(
                view,
                compositeDisposable
            ) {
                override fun onSuccess(t: GenericResponse) {
                    // A successful activation is published for observers of activation, and this
                    // class shows no message of its own.
                    _activation.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    view.hideProgressDialog()
                    view.showToastMessage(t.errorMessage)
                }
            })
    }
}
