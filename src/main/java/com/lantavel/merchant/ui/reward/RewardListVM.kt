/*
 * Fetches the reward groups for a QR code string and pushes them to the view. The request runs on
 * the IO scheduler and results arrive on the main thread. The subscription goes through
 * SingleCallbackWrapper together with the view model's compositeDisposable. On each of the three
 * shown paths (success, API error and offline), the swipe-refresh indicator is stopped.
 */
package com.lantavel.merchant.ui.reward

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.RewardModel
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RewardListVM(var view: RewardListContract.View, dataManager: IDataManager) : BaseViewModel(dataManager) {

    fun fetchRewards(qrCode: String) {
        // When offline, no request is made. The view gets the no_connection toast and refreshing
        // stops, but the empty state is not invalidated.
        if(view.isNetworkConnected()) {
            dataRepository.getRewards(qrCode)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: SingleCallbackWrapper<List<RewardModel<out Any>>>(view,compositeDisposable) {
                override fun onSuccess(t: List<RewardModel<out Any>>) {
                    view.loadRewards(t)
                    view.swipeRefreshing(false)
                }
                // On an API error, the server's message is shown and invalidateEmptyState is
                // called. On success, the empty state is left to loadRewards.
                override fun onApiError(t: ApiServiceException) {
                    view.showToastMessage(t.errorMessage)
                    view.swipeRefreshing(false)
                    view.invalidateEmptyState()
                }
            })
        } else {
            view.showToastMessage(R.string.no_connection)
            view.swipeRefreshing(false)
        }
    }
}
