/*
 * Builds the navigation action from the member program list to the payment screen, carrying one
 * MemberProgramDetail. The companion factory is the only way to create it, and getArguments writes
 * the detail under "member_program_detail", the key that PaymentDetailFragmentArgs reads back.
 */
package com.lantavel.merchant.ui.member.program

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberProgramDetail

import java.io.Serializable

class MemberProgramFragmentDirections private constructor() {
  private data class ActionNavigationMemberProgramsPayment(
    val memberProgramDetail: MemberProgramDetail) : NavDirections {
    override fun getActionId(): Int = R.id.action_navigation_member_programs_payment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Parcelable is checked first, so a type implementing both is stored as Parcelable; a type
      // implementing neither throws only when the arguments are requested, not when the action is
      // built.
      if (Parcelable::class.java.isAssignableFrom(MemberProgramDetail::class.java)) {
        result.putParcelable("member_program_detail", this.memberProgramDetail as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(MemberProgramDetail::class.java)) {
        result.putSerializable("member_program_detail", this.memberProgramDetail as Serializable)
      } else {
        throw UnsupportedOperationException(MemberProgramDetail::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    fun actionNavigationMemberProgramsPayment(memberProgramDetail: MemberProgramDetail):
        NavDirections = ActionNavigationMemberProgramsPayment(memberProgramDetail)
  }
}
