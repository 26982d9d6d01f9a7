package com.lantavel.merchant.helper.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseDialogFragment
import com.lantavel.merchant.utils.ControlUtil

/**
 * A searchable single-choice list of master data. title, viewId, the items and the listener are
 * set before show(); a tap reports the item with viewId and closes the dialog.
 */
class MasterDialogFragment : BaseDialogFragment() {

    interface IMasterItemSelectionListener {
        fun onSpinnerDataSelected(viewId: Int, item: MasterData)
    }

    var title: String? = null

    /**
     * Passed back unchanged, so the caller can tell which field opened the dialog.
     */
    var viewId: Int = 0

    var masterItemSelectionListener: IMasterItemSelectionListener? = null

    /**
     * Items are usually added before the view exists, so they are kept here and handed to the
     * adapter once it is created.
     */
    private val items: MutableList<MasterData> = ArrayList()

    private var mAdapter: MasterListAdapter? = null

    fun addItems(list: List<MasterData>) {
        items.clear()
        items.addAll(list)
        mAdapter?.addItems(items)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(baseActivity!!, R.style.DialogFragment)

        dialog.window?.run {
            this.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            )

            // requestFeature has to run before any content is set.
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
        return inflater.inflate(R.layout.dialog_master_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.text_title).text = title

        val listAdapter = MasterListAdapter(view.context, object : OnRecyclerViewClickListener<MasterData> {
            override fun onItemViewClick(obj: MasterData, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                masterItemSelectionListener?.onSpinnerDataSelected(viewId, obj)
                dismiss()
            }
        })
        listAdapter.addItems(items)
        mAdapter = listAdapter

        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            ControlUtil.setUpLinearRecyclerView(this, true)
            adapter = listAdapter
        }

        view.findViewById<EditText>(R.id.edit_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // The adapter narrows its list from the full backup each time, so deleting
                // characters widens the list again.
                mAdapter?.filter(s?.toString() ?: "")
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // A fixed full-size window, so the dialog does not jump while the list is filtered.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    companion object {
        fun newInstance(): MasterDialogFragment {
            return MasterDialogFragment().apply { arguments = Bundle() }
        }
    }
}
