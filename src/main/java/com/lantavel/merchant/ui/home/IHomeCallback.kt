/*
 * Lets home screen content ask its host for the merchant profile, which may be null, and attach a
 * toolbar to the drawer toggle.
 */
package com.lantavel.merchant.ui.home

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.user.MerchantDetail

interface IHomeCallback {

    fun getMerchantDetail(): MerchantDetail?

    fun setupDrawerToggle(
        toolbar: Toolbar,
        @StringRes titleResId: Int = R.string.empty_string
    )
}
