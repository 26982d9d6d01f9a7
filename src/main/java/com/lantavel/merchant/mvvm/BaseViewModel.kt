/*
 * Base ViewModel that gives subclasses the data manager, a repository built from it, and a
 * CompositeDisposable whose subscriptions are disposed when the ViewModel is cleared.
 */
package com.lantavel.merchant.mvvm

import androidx.lifecycle.ViewModel
import com.lantavel.merchant.dao.repository.MerchantRepository
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel(protected val dataManager: IDataManager) : ViewModel() {
    protected val compositeDisposable = CompositeDisposable()
    protected val dataRepository: MerchantRepository = MerchantRepository.getInstance(dataManager)

    override fun onCleared() {
        super.onCleared()
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }
}
