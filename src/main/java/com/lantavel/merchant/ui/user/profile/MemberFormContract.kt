/*
 * Callbacks a member form screen implements on top of IBaseView: moving on with a filled request,
 * showing pick lists, and reporting a duplicate email.
 */
package com.lantavel.merchant.ui.user.profile

import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.mvvm.IBaseView

interface MemberFormContract {

	interface View : IBaseView {
		fun navigateToMemberProgram(request: MemberFormRequest)
		fun showListDialog(viewId: Int, title: String, masterDataList: List<MasterData>)
		fun emailAlreadyExist()
	}
}
