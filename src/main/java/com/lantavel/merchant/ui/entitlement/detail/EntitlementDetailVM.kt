/*
 * Fetches one entitlement from the data repository and publishes the outcome as LiveData. A
 * success goes to entitlement and an API error goes to error, which the activity observes.
 * SingleCallbackWrapper receives baseView and the compositeDisposable inherited from
 * BaseViewModel, so the subscription is managed by the view model.
 */
package com.lantavel.merchant.ui.entitlement.detail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

class EntitlementDetailVM(var baseView: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _entitlementDetail: MutableLiveData<EntityEntitlement> = MutableLiveData()
    val entitlement: MutableLiveData<EntityEntitlement>
        get() = _entitlementDetail

    private val _error: MutableLiveData<ApiServiceException> = MutableLiveData()
    val error: LiveData<ApiServiceException>
        get() = _error

    fun fetchEntitlement(entitlementId: Int) {
        // Each call starts a new subscription that is added to compositeDisposable.
        dataRepository.getEntityEntitlement(entitlementId).subscribe(object : SingleCallbackWrapper<EntityEntitlement>(baseView, compositeDisposable) {
            override fun onSuccess(t: EntityEntitlement) {
                _entitlementDetail.value = t
            }

            override fun onApiError(t: ApiServiceException) {
                _error.value = t
            }
        })
    }
}
