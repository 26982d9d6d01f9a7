/*
 * Declares the callback the home screen's view must implement to receive a membership QR
 * validation result.
 */
package com.lantavel.merchant.ui.home

import com.lantavel.merchant.dao.model.member.MemberDetail
import com.lantavel.merchant.mvvm.IBaseView

interface HomeContract {

    interface View : IBaseView {

        fun membershipValidationResult(qrCode: String, detail: MemberDetail, success: Boolean)

    }

}
