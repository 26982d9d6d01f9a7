/*
 * Loads entitlement transactions from the data repository and publishes them for a view to
 * observe. fetchTransactions runs the request on the io scheduler and delivers results on the main
 * thread. A success goes into the list LiveData and an API error into the error LiveData. The
 * callback wrapper also receives the view and the composite disposable.
 */
package com.lantavel.merchant.ui.log.et

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ETListVM(var view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    /**
     * These are private mutable backing fields. list and error expose them typed as LiveData, so
     * observers cannot set values.
     */
    private val _list = MutableLiveData<List<EntitlementTransaction>>()
    private val _error = MutableLiveData<ApiServiceException>()
    var list: LiveData<List<EntitlementTransaction>> = _list
    var error: LiveData<ApiServiceException> = _error

    /**
     * Each call starts a separate request, and nothing here cancels one that is still running, so
     * results are set in the order they arrive.
     */
    fun fetchTransactions() {
        dataRepository.getEntitlementTransactions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<List<EntitlementTransaction>>(view, compositeDisposable) {
                    // This runs on the main thread because of observeOn, which setting value
                    // requires.
                    override fun onSuccess(t: List<EntitlementTransaction>) {
                        _list.value = t
                    }
                    override fun onApiError(t: ApiServiceException) {
                        _error.value = t
                    }
                })
    }
}
