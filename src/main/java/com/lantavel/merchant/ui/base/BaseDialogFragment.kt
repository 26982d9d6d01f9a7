/*
 * A dialog base class that keeps its host activity, when that host is a BaseActivity, and the
 * shared data manager. Both are set in onAttach.
 */
package com.lantavel.merchant.ui.base

import android.content.Context

import androidx.fragment.app.DialogFragment

import com.lantavel.merchant.mvvm.DataManager
import com.lantavel.merchant.mvvm.IDataManager

abstract class BaseDialogFragment : DialogFragment() {
    protected var baseActivity: BaseActivity? = null
    protected lateinit var dataManager: IDataManager

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Other hosts leave baseActivity null.
        if (context is BaseActivity) {
            baseActivity = context
        }
        dataManager = DataManager.getInstance(context.applicationContext)
    }

}
