package com.lantavel.merchant.network

import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.mvvm.ICredentialCallback
import com.lantavel.merchant.utils.ApiValidationUtil
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import retrofit2.HttpException

/**
 * API Request Observer
 * Common validation for your API Request and exception expection
 * Once it validated you will get the call back on onSuccess or onError based on API response
 * You need to extend this class for request
 * */
abstract class CallbackWrapper<T>(
    callback: ICredentialCallback? = null,
    private val disposable: CompositeDisposable
) : Observer<T> {

    /**
     * Held weakly so a pending request does not keep the callback alive. Once the callback is
     * collected, null is passed.
     */
    private val weakReference: WeakReference<ICredentialCallback?> = WeakReference(callback)

    override fun onNext(response: T) {
        // Called once per emission.
        onSuccess(response)
    }

    override fun onSubscribe(d: Disposable) {
        // Clearing the shared CompositeDisposable disposes this subscription.
        disposable.add(d)
    }

    override fun onError(e: Throwable) {
        when (e) {
            is HttpException -> {
                try {
                    // This reads the one-shot error body. onApiError runs only if validation
                    // throws, and other exceptions become code 0.
                    ApiValidationUtil.validateApiErrorResponse(
                        e.code(), e.response()?.errorBody()?.string(),
                        credential = weakReference.get()
                    )
                } catch (exc: ApiServiceException) {
                    // API exception
                    onApiError(exc)
                } catch (e: Exception) {
                    onApiError(ApiServiceException(e, 0))
                }
            }
            else -> {
                val exc =
                    ApiValidationUtil.validateApiException(e as Exception)
                onApiError(exc)
            }
        }
    }

    /**
     * Results arrive through onNext, so completion needs no handling.
     */
    override fun onComplete() {
    }

    /**
     * After all the default error handling above, we should to transform into UI friendly error this API exception
     * And notify the same to caller about the exception
     * Otherwise on success callback for successful response
     * */
    protected abstract fun onApiError(exc: ApiServiceException)


    protected abstract fun onSuccess(response: T)

}
