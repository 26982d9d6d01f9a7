/*
 * Builds a ViewModelProvider.Factory that ignores the requested class and returns whatever the
 * lambda creates, cast to the requested type.
 */
package com.lantavel.merchant.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

object VMFactory {

    inline fun <reified VM : ViewModel> viewModelFactory(crossinline f: () -> VM): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T = f() as T
        }

}
