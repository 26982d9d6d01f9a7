/*
 * Loads the app configuration for the splash screen, preferring the remote copy and falling back
 * to the local one. fetchAppConfig goes to the server only when the view reports a network
 * connection. A remote failure, or no connection at all, leads to fetchLocalAppConfig. Both paths
 * publish a loaded config to appConfig, but only the local path publishes to error. The activity
 * therefore sees an error only once the local lookup has failed too.
 */
package com.lantavel.merchant.ui.splash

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

class SplashViewModel(var view: IBaseView, dataManager: IDataManager) :
    BaseViewModel(dataManager) {

    private val _appConfig: MutableLiveData<AppConfig> = MutableLiveData()
    var appConfig: LiveData<AppConfig> = _appConfig

    private val _error: MutableLiveData<ApiServiceException> = MutableLiveData()
    val error: LiveData<ApiServiceException> = _error

    fun fetchAppConfig() {
        if (view.isNetworkConnected()) {
            // Work runs on the io scheduler and results come back on the main thread, which
            // setting LiveData.value requires.
            dataRepository
                .getRemoteAppConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleCallbackWrapper<AppConfig>(
                    view,
                    compositeDisposable
                ) {
                    override fun onSuccess(t: AppConfig) {
                        _appConfig.value = t
                    }

                    override fun onApiError(t: ApiServiceException) {
                        // Fall back to the locally stored config
                        fetchLocalAppConfig()
                    }
                })
        } else {
            fetchLocalAppConfig()
        }
    }

    private fun fetchLocalAppConfig() {
        dataRepository
            .getLocalAppConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<AppConfig>(
                view,
                compositeDisposable
            ) {
                override fun onSuccess(t: AppConfig) {
                    _appConfig.value = t
                }

                // This is the last source tried, so its failure is passed on for the activity to
                // handle.
                override fun onApiError(t: ApiServiceException) {
                    _error.value = t
                }
            })
    }
}
