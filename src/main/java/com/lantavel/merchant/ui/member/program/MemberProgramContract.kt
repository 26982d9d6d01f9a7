/*
 * Declares the view callbacks the member program screen implements: toggling swipe refresh,
 * receiving loaded programs, and reporting a success message.
 */
package com.lantavel.merchant.ui.member.program

import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.mvvm.IBaseView

interface MemberProgramContract {

    interface View : IBaseView {
        fun swipeRefreshing(refresh: Boolean)
        fun loadPrograms(memberProgramDetails: MutableList<MemberProgramDetail>)
        fun onUpdateSuccess(message: String)
    }
}
