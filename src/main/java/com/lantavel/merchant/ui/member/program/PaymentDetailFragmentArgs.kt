/*
 * Writes and reads the single required argument of the payment detail screen, a
 * MemberProgramDetail kept under "member_program_detail". toBundle tries Parcelable first, then
 * Serializable, and otherwise throws. fromBundle checks in order that the key is present, that the
 * type can be stored in a Bundle, and that the value is not null, and throws for the first check
 * that fails.
 */
package com.lantavel.merchant.ui.member.program

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavArgs

import com.lantavel.merchant.dao.model.member.MemberProgramDetail

import java.io.Serializable

data class PaymentDetailFragmentArgs(
  val memberProgramDetail: MemberProgramDetail
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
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

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PaymentDetailFragmentArgs {
      // The app's class loader is set so the bundle can rebuild the app's own model class when
      // reading it.
      bundle.setClassLoader(PaymentDetailFragmentArgs::class.java.classLoader)
      val __memberProgramDetail : MemberProgramDetail?
      if (bundle.containsKey("member_program_detail")) {
        if (Parcelable::class.java.isAssignableFrom(MemberProgramDetail::class.java) ||
            Serializable::class.java.isAssignableFrom(MemberProgramDetail::class.java)) {
          // A value of another type stored under this key fails this cast with a
          // ClassCastException.
          __memberProgramDetail = bundle.get("member_program_detail") as MemberProgramDetail?
        } else {
          throw UnsupportedOperationException(MemberProgramDetail::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A key that is present but holds null is rejected just as a missing key is.
        if (__memberProgramDetail == null) {
          throw IllegalArgumentException("Argument \"member_program_detail\" is marked as non-null but was passed a null value.")
        }
      } else {
        // No default is available, so a bundle without the key cannot produce arguments.
        throw IllegalArgumentException("Required argument \"member_program_detail\" is missing and does not have an android:defaultValue")
      }
      return PaymentDetailFragmentArgs(__memberProgramDetail)
    }
  }
}
