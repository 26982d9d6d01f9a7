package com.lantavel.merchant.ui.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.lantavel.merchant.R
import com.lantavel.merchant.ui.base.BaseDialogFragment

/**
 * A confirmation prompt with a title, a message, Confirm and Cancel. Confirm hands the dialog and
 * the "id" argument to the positive listener, which decides what to do and dismisses the dialog.
 */
class PromptDialogFragment : BaseDialogFragment() {

    /**
     * Lives only on this instance, not in the arguments, so it must be set again on a recreated
     * fragment; while it is null Confirm only closes the dialog.
     */
    private var positiveClickListener: ((DialogFragment, Int) -> Unit)? = null

    fun setPositiveClickListener(listener: (DialogFragment, Int) -> Unit) {
        positiveClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments
        val itemId = args?.getInt(ID, 0) ?: 0

        // Neither an outside tap nor the back key closes the prompt, only its two buttons.
        isCancelable = false

        return AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(args?.getString(TITLE))
            .setMessage(args?.getString(SUB_TITLE))
            .setPositiveButton(R.string.confirm) { _, _ ->
                positiveClickListener?.invoke(this, itemId)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                dismiss()
            }
            .create()
    }

    companion object {
        const val TITLE = "title"
        const val SUB_TITLE = "sub_title"
        const val ID = "id"

        /**
         * args is read for the TITLE, SUB_TITLE and ID keys; a missing id is passed on as 0.
         */
        fun newInstance(args: Bundle): PromptDialogFragment {
            return PromptDialogFragment().apply { arguments = args }
        }
    }
}
