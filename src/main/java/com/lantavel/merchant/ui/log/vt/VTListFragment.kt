/*
 * Shows a list of voucher transactions of one voucher type, loaded through VTListVM, with
 * pull-to-refresh, an empty-state message and a per-row popup to reverse or edit a transaction.
 * onViewCreated reads the type argument, builds the view model and subscribes to its list, error
 * and revert LiveData before starting the first fetch. Reversing goes through a prompt dialog,
 * then the view model, and its result comes back through the revert observers. Editing opens
 * EditTransactionActivity for a result. After a successful reversal or edit, the adapter is
 * cleared and the list is fetched again.
 */
package com.lantavel.merchant.ui.log.vt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.transaction.ETransactionStatus
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseDialogFragment
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.ui.dialog.PromptDialogFragment
import com.lantavel.merchant.ui.transaction.edit.EditTransactionActivity
import com.lantavel.merchant.utils.Constants

/**
 * Build instances with newInstance so that the voucher type argument is set.
 */
class VTListFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var textEmptyState: TextView
    private lateinit var listAdapter: VTListAdapter
    /**
     * Filled from the fragment arguments in onViewCreated. It selects value-voucher mode only when
     * it equals EVoucherType.VALUE.name.
     */
    var voucherType: String = ""
    /**
     * Assigned in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mViewModel: VTListVM

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        textEmptyState = requireView().findViewById(R.id.text_empty_state)
        // A missing bundle or key falls back to an empty string, which puts the screen in
        // non-value mode.
        voucherType = arguments?.getString(VOUCHER_TYPE, "") ?: ""
        val isValueVoucher = voucherType == EVoucherType.VALUE.name
        textEmptyState.text = getString(R.string.msg_empty_log)

        // The factory only runs when no VTListVM is cached for this fragment. The also block runs
        // on every view creation, so a reused view model is handed the current activity. Both uses
        // of baseActivity!! throw if the fragment is not attached to a BaseActivity.
        mViewModel = ViewModelProviders.of(this, object :
            ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return VTListVM(baseActivity!!, dataManager) as T
            }
        }).get(VTListVM::class.java).also { it.view = baseActivity!! }

        // Observers are bound to viewLifecycleOwner, so they are removed when the view is
        // destroyed and are not stacked on recreation. Each list emission stops the refresh
        // spinner.
        mViewModel.list.observe(viewLifecycleOwner, Observer {
            loadTransactions(it)
            swipeRefreshing(false)
        })

        // On a fetch error, the items already shown stay in place and only the spinner and empty
        // state are updated.
        mViewModel.errorMessage.observe(viewLifecycleOwner, Observer {
            swipeRefreshing(false)
            invalidateEmptyState()
        })

        // Both revert observers hide the progress dialog that the prompt's positive button opened
        // before calling the view model.
        mViewModel.revertResponse.observe(viewLifecycleOwner, Observer {
            baseActivity?.hideProgressDialog()
            onRevertSuccess()
        })

        mViewModel.revertError.observe(viewLifecycleOwner, Observer {
            baseActivity?.hideProgressDialog()
            baseActivity?.showInfoDialog(it.errorMessage)
        })

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        // A pull gesture refetches without clearing the adapter first.
        swipeRefreshLayout.setOnRefreshListener {
            mViewModel.fetchTransactions()
        }

        // isValueVoucher is passed to the adapter so that rows can be shown differently for value
        // and point vouchers.
        listAdapter = VTListAdapter(view.context, recyclerViewClickListener, isValueVoucher)
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = listAdapter
        }

        // The spinner is turned on by hand because this first fetch is not started by a swipe
        // gesture.
        swipeRefreshing(true)
        mViewModel.fetchTransactions()
    }

    private fun loadTransactions(list: List<VoucherTransaction>) {
        listAdapter.addItems(list)
        invalidateEmptyState()
    }

    private fun onRevertSuccess() {
        baseActivity?.showToast("Transaction details updated successfully.")
        // The adapter is cleared before refetching so that the reloaded list does not sit on top
        // of stale rows.
        listAdapter.removeAll()
        mViewModel.fetchTransactions()
    }

    private fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    /**
     * Driven by the adapter's item count rather than the last emitted list, so it reflects what is
     * actually displayed.
     */
    private fun invalidateEmptyState() {
        textEmptyState.visibility =
            if (listAdapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Only clicks on the options icon open a popup. Clicks on other views in a row are ignored.
     */
    private val recyclerViewClickListener =
        object : OnRecyclerViewClickListener<VoucherTransaction> {
            override fun onItemViewClick(
                obj: VoucherTransaction,
                holder: RecyclerView.ViewHolder,
                view: View,
                position: Int
            ) {
                if (view.id == R.id.img_options) {
                    val popup = PopupMenu(baseActivity!!, view)
                    obj.apply {
                        // Reverting is only offered for redeemed or active transactions
                        if (arrayOf(
                                ETransactionStatus.REDEEMED.value,
                                ETransactionStatus.ACTIVE.value
                            ).contains(status)
                        ) {
                            // The order value 1 puts the reverse entry above edit (order 2) when
                            // both are present.
                            popup.menu.add(
                                Menu.NONE,
                                R.id.revert_transaction,
                                1,
                                R.string.reverse_transaction
                            )
                                .setIcon(
                                    AppCompatResources.getDrawable(
                                        baseActivity!!,
                                        R.drawable.ic_undo_svg
                                    )
                                )
                        }
                        popup.menu.add(Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction)
                            .setIcon(
                                AppCompatResources.getDrawable(
                                    baseActivity!!,
                                    R.drawable.ic_edit_svg
                                )
                            )
                    }


                    // Returns true for every item, so each menu click is reported as handled.
                    popup.setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.revert_transaction -> {
                                revertTransaction(obj)
                            }
                            R.id.edit_transaction -> {
                                val intent = Intent(baseActivity!!, EditTransactionActivity::class.java).apply {
                                    // A null transaction id is sent as 0.
                                    putExtra("_id", obj.id ?: 0)
                                    putExtra("details", obj)
                                    // A view id resource is used as the type flag: voucher_type_id
                                    // in value mode, otherwise point_type_id.
                                    putExtra("transaction_type", if (voucherType == EVoucherType.VALUE.name) R.id.voucher_type_id else R.id.point_type_id)
                                }
                                // The result comes back in onActivityResult, which refreshes the
                                // list only on RESULT_OK.
                                startActivityForResult(intent, REQ_REFRESH_VOUCHER)
                            }
                        }
                        true
                    }

                    popup.show()
                }
            }

            // Shows a confirmation prompt. Only the positive button sends the reversal to the view
            // model.
            fun revertTransaction(detail: VoucherTransaction) {
                baseActivity?.supportFragmentManager?.apply {
                    // Any prompt already showing under the same tag is dismissed first, so at most
                    // one reversal prompt is open.
                    val prev = findFragmentByTag(Constants.PROMPT_DIALOG_TAG)
                    if (prev != null && prev is BaseDialogFragment) {
                        prev.dismiss()
                    }

                    val bundle = Bundle().apply {
                        putString("title", getString(R.string.reverse_transaction))
                        putString("sub_title", getString(R.string.msg_revert_transaction))
                        // The id falls back to 0 when null. The positive listener's data is passed
                        // unchanged to mViewModel.revertTransaction.
                        putInt("id", detail.id ?: 0)
                    }

                    val fragment = PromptDialogFragment.newInstance(bundle)
                    fragment.setPositiveClickListener { dialog, data ->
                        dialog.dismiss()
                        // The check uses == false, so a null activity skips it and the request
                        // still goes ahead.
                        if (baseActivity?.isNetworkConnected() == false) {
                            baseActivity?.showAlertDialog(message = fragment.getString(R.string.msg_no_connection))
                            return@setPositiveClickListener
                        }

                        baseActivity?.showProgressDialog(R.string.updating)
                        // The progress dialog stays up until revertResponse or revertError emits.
                        mViewModel.revertTransaction(data, detail.voucher?.voucherType)
                    }
                    fragment.show(this, Constants.PROMPT_DIALOG_TAG)
                }
            }
        }

    /**
     * Refreshes only for the edit request code with RESULT_OK. A cancelled edit leaves the list as
     * it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when {
            requestCode == REQ_REFRESH_VOUCHER && resultCode == Activity.RESULT_OK -> {
                listAdapter.removeAll()
                mViewModel.fetchTransactions()
            }
        }
    }

    companion object {
        private const val VOUCHER_TYPE = "voucher_type"
        /**
         * The request code for the edit screen, matched in onActivityResult.
         */
        private const val REQ_REFRESH_VOUCHER = 0x10

        @JvmStatic
        fun newInstance(voucherType: String): VTListFragment {
            return VTListFragment().apply {
                arguments = Bundle().apply { putString(VOUCHER_TYPE, voucherType) }
            }
        }

    }
}
