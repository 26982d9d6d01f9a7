/*
 * Loads voucher transactions and a full transaction data set, and reverts single transactions,
 * each through a repository Single that runs on the IO scheduler and delivers on the Android main
 * thread. Each result goes into a private MutableLiveData that the view observes through a
 * matching LiveData property. Failures from both loads share one error-message stream, while a
 * failed revert publishes the whole ApiServiceException on its own stream.
 */
package com.lantavel.merchant.ui.log.vt

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lantavel.merchant.dao.model.transaction.RevertTransactionResponse
import com.lantavel.merchant.dao.model.transaction.TransactionDataSet
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.BaseViewModel
import com.lantavel.merchant.mvvm.IBaseView
import com.lantavel.merchant.mvvm.IDataManager
import com.lantavel.merchant.network.SingleCallbackWrapper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The view is handed to every SingleCallbackWrapper, together with the compositeDisposable
 * inherited from BaseViewModel.
 */
class VTListVM(
    var view: IBaseView,
    dataManager: IDataManager
) : BaseViewModel(dataManager) {

    /**
     * Each backing field stays private, so only this class posts values, while observers get the
     * LiveData exposed beside it.
     */
    private val _list = MutableLiveData<List<VoucherTransaction>>()
    var list: LiveData<List<VoucherTransaction>> = _list

    private val _dataSet = MutableLiveData<TransactionDataSet>()
    var dataSet: LiveData<TransactionDataSet> = _dataSet

    private val _revertResponse = MutableLiveData<RevertTransactionResponse>()
    var revertResponse: LiveData<RevertTransactionResponse> = _revertResponse

    private val _errorMessage = MutableLiveData<String>()
    var errorMessage: LiveData<String> = _errorMessage

    private val _revertError = MutableLiveData<ApiServiceException>()
    var revertError: LiveData<ApiServiceException> = _revertError

    /**
     * Publishes the voucher transaction list to list; on an API error only the errorMessage text
     * is posted.
     */
    fun fetchTransactions() {
        dataRepository.getVoucherTransactions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<List<VoucherTransaction>>(
                view, compositeDisposable
            ) {
                override fun onSuccess(t: List<VoucherTransaction>) {
                    // Assigning value directly is valid here because observeOn has already moved
                    // delivery to the main thread.
                    _list.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _errorMessage.value = t.errorMessage
                }
            })
    }

    /**
     * Same flow as fetchTransactions but yields a TransactionDataSet, and its failures land on the
     * same errorMessage stream.
     */
    fun fetchAllTransactions() {
        dataRepository.getAllTransactions()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<TransactionDataSet>(
                view, compositeDisposable
            ) {
                override fun onSuccess(t: TransactionDataSet) {
                    _dataSet.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _errorMessage.value = t.errorMessage
                }
            })
    }

    /**
     * voucherType may be null and is forwarded unchanged; success goes to revertResponse and
     * failure to revertError, kept apart from fetch errors.
     */
    fun revertTransaction(id: Int, voucherType: String?) {
        dataRepository.revertVoucherTransaction(id, voucherType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleCallbackWrapper<RevertTransactionResponse>(
                view, compositeDisposable
            ) {
                override fun onSuccess(t: RevertTransactionResponse) {
                    _revertResponse.value = t
                }

                override fun onApiError(t: ApiServiceException) {
                    _revertError.value = t
                }
            })
    }
}
