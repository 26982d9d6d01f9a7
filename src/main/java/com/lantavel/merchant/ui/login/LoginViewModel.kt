/*
 * Loads the locally stored AppConfig from the data repository on an IO thread and publishes it on
 * the main thread through appConfig LiveData. An ApiServiceException is published through a
 * separate error LiveData instead. LoginActivity observes both and sets view after retrieving this
 * model.
 */
package com.lantavel.merchant.ui.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantavel.merchant.dao.model.settings.AppConfig
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * view is a var so a recreated activity can replace the reference held by a retained model.
 */
class LoginViewModel(var view: IBaseView, dataManager: IDataManager) : BaseViewModel(dataManager) {

    private val _appConfig = MutableLiveData<AppConfig>()
    var appConfig: LiveData<AppConfig> = _appConfig

    private val _error = MutableLiveData<ApiServiceException>()
    val error: LiveData<ApiServiceException> = _error

    /**
     * Each call adds a new subscription to compositeDisposable from BaseViewModel. Results are
     * observed on the main thread because the LiveData is updated through value, which must be set
     * on the main thread.
     */
    fun fetchLocalAppConfig() {
        dataRepository.getLocalAppConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<AppConfig>(view, compositeDisposable) {
                override fun onSuccess(t: AppConfig) {
                    _appConfig.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
