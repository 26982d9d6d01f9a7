/*
 * Shows a centered confirmation dialog that cannot be cancelled, with its title, subtitle and icon
 * taken from the argument bundle that newInstance attaches. onCreateDialog sets up the window
 * before any content exists. onViewCreated reads the arguments and shows or hides the matching
 * views. onStart widens the window once it is attached. The fragment never dismisses itself:
 * tapping the done button only hands the fragment to doneCallback, and when no callback is set the
 * tap does nothing.
 */
package com.lantavel.merchant.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.ui.base.BaseDialogFragment

class RedeemDialogFragment : BaseDialogFragment() {

    /**
     * Back presses and outside taps are blocked, so this callback is expected to dismiss the
     * fragment it receives.
     */
    var doneCallback: ((DialogFragment) -> Unit)? = null
    /**
     * Holds the drawable resource id read from ICON_DRAWABLE_ID; an absent key gives 0, which
     * hides the icon below.
     */
    private var mIconDrawableId: Int? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // baseActivity!! requires the fragment to be attached when the dialog is built.
        val dialog =
            Dialog(baseActivity!!, R.style.DialogFragment)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.run {
            this.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )

            // Android requires requestFeature before the dialog's content is set, so this has to
            // happen here rather than in a later callback.
            this.requestFeature(Window.FEATURE_NO_TITLE)

            this.attributes = this.attributes.apply {
                windowAnimations = R.style.DialogAnimation
                this.gravity = Gravity.CENTER
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_redeemed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments nothing is read, mIconDrawableId stays null and the icon is hidden; a
        // missing title or subtitle string leaves that view in its layout state.
        arguments?.let { bundle ->
            mIconDrawableId = bundle.getInt(ICON_DRAWABLE_ID, 0)

            bundle.getString(TITLE)?.let { title ->
                requireView().findViewById<AppCompatTextView>(R.id.text_title).apply {
                    text = title
                    visibility = View.VISIBLE
                }
            }

            bundle.getString(SUB_TITLE)?.let { subTitle ->
                requireView().findViewById<AppCompatTextView>(R.id.text_sub_title).apply {
                    text = subTitle
                    visibility = View.VISIBLE
                }
            }
        }

        requireView().findViewById<CardButton>(R.id.btn_done).setOnClickListener {
            doneCallback?.invoke(this)
        }

        // For example, an id of 0 or null takes the else branch and removes the icon with GONE,
        // while any positive resource id is loaded into img_icon.
        if (mIconDrawableId != null && mIconDrawableId!! > 0) {
            requireView().findViewById<AppCompatImageView>(R.id.img_icon).apply {
                setImageDrawable(ContextCompat.getDrawable(baseActivity!!, mIconDrawableId!!))
            }
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.img_icon).apply {
                visibility = View.GONE
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, after the window exists, so the dialog spans the full screen width while
        // its height follows its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    companion object {
        const val TAG = "AssignedDialogFragment"
        const val TITLE = "title"
        const val SUB_TITLE = "sub_title"
        const val ICON_DRAWABLE_ID = "icon_drawable_id"

        /**
         * Callers fill the bundle using the TITLE, SUB_TITLE and ICON_DRAWABLE_ID keys, and any of
         * them may be omitted.
         */
        fun newInstance(args: Bundle): RedeemDialogFragment {
            return RedeemDialogFragment().apply { arguments = args }
        }
    }

}
