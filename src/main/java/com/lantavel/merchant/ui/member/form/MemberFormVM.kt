/*
 * Drives a member form screen: it fetches a country list and checks an email against the backend
 * through dataRepository. Each request shows a progress dialog first and hides it in both
 * onSuccess and onApiError. Work runs on the io scheduler and results arrive on the Android main
 * thread. Each subscription goes through SingleCallbackWrapper, which is given the view and
 * compositeDisposable. Results reach the screen only through the view contract, as a list dialog,
 * a toast or navigation.
 */
package com.lantavel.merchant.ui.member.form

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.api.CacheInterceptor
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import com.lantavel.merchant.ui.user.profile.MemberFormContract

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MemberFormVM(
    var view: MemberFormContract.View,
    private val cacheInterceptor: CacheInterceptor,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {

    /**
     * viewId and title are not used here except to be handed unchanged to showListDialog along
     * with the fetched list.
     */
    fun loadCountryList(viewId: Int, title: String) {
        view.showProgressDialog(R.string.loading)
        dataRepository.getCountries(cacheInterceptor)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<MasterData>>(view, compositeDisposable) {
                override fun onSuccess(t: List<MasterData>) {
                    view.hideProgressDialog()
                    view.showListDialog(viewId, title, t)
                }

                override fun onApiError(t: ApiServiceException) {
                    view.showToastMessage(t.errorMessage)
                    view.hideProgressDialog()
                }
            })
    }


    fun validateMemberEmail(request: MemberFormRequest) {
        view.showProgressDialog(R.string.loading)
        dataRepository.validateEmail(request.email)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<GenericResponse>(view, compositeDisposable) {
                // A successful response means the email is already registered, so the view is told
                // and no navigation happens.
                override fun onSuccess(t: GenericResponse) {
                    view.hideProgressDialog()
                    view.emailAlreadyExist()
                }

                override fun onApiError(t: ApiServiceException) {
                    // The dialog is hidden before branching so it closes on both paths; any status
                    // other than 404 shows the error and keeps the user on the form.
                    view.hideProgressDialog()
                    // 404 means the email is not taken yet, so the form can go on
                    if (t.statusCode != 404) view.showToastMessage(t.errorMessage)
                    else {
                        // The same request object is passed on unchanged, carrying the checked
                        // email into the next step.
                        view.navigateToMemberProgram(request)
                    }
                }

            })
    }

}
