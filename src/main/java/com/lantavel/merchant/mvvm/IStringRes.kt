/*
 * Resolves string resources by id, with or without format arguments.
 */
package com.lantavel.merchant.mvvm

import androidx.annotation.StringRes

interface IStringRes {
    fun getStringRes(@StringRes resId: Int): String
    fun getStringRes(@StringRes resId: Int, vararg formatArgs: Any?): String
}
