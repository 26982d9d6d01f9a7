/*
 * Shows a merchant's voucher and entitlement transactions in two lists backed by VTListVM.
 * Swipe-to-refresh and onCreate call fetchAllTransactions, and the dataSet observer fills both
 * adapters and then sets which groups and the empty-state text are visible. Tapping a row opens a
 * popup menu that either starts EditTransactionActivity for a result or, for vouchers, asks to
 * confirm a revert. Edit and revert results update the matching row in place, or clear both lists
 * and fetch again when no row has that id. In onCreate the adapters are built before
 * settingLiveData runs, because the observers write into them.
 */
package com.lantavel.merchant.ui.log

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.dao.model.transaction.ETransactionStatus
import com.lantavel.merchant.dao.model.transaction.RevertTransactionResponse
import com.lantavel.merchant.dao.model.transaction.TransactionDataSet
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.log.et.ETListAdapter
import com.lantavel.merchant.ui.log.vt.VTListV2Adapter
import com.lantavel.merchant.ui.log.vt.VTListVM
import com.lantavel.merchant.ui.transaction.edit.EditTransactionActivity

/**
 * Depends on BaseActivity for dataManager, toolbar setup, progress and alert dialogs, and the
 * network check.
 */
class TransactionLogV2Activity : BaseActivity() {

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var rvVouchers: RecyclerView
    private lateinit var rvEntitlement: RecyclerView
    private lateinit var groupVouchers: Group
    private lateinit var groupEntitlements: Group
    private lateinit var textEmptyState: TextView

    private lateinit var vtAdapter: VTListV2Adapter
    private lateinit var etAdapter: ETListAdapter

    /**
     * Assigned in onCreate after the refresh listener is installed. The listener reads it only
     * when a refresh fires, which is after the assignment.
     */
    private lateinit var mViewModel: VTListVM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_log_v2)

        // Set light status bar mode
        setStatusLightMode()
        // Set toolbar
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        groupVouchers = findViewById(R.id.group_vouchers)
        groupEntitlements = findViewById(R.id.group_entitlements)
        textEmptyState = findViewById(R.id.text_empty_state)

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // A pull only starts a fetch. The spinner stops in the dataSet or errorMessage observer.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mViewModel.fetchAllTransactions()
            }
        })

        // Voucher Adapter
        vtAdapter = VTListV2Adapter(this, vtItemViewClickListener)
        rvVouchers = findViewById(R.id.rv_vouchers)
        // Turns off the list's own scrolling. The voucher and entitlement lists are set up the
        // same way.
        rvVouchers.setUpLinearRecyclerView(
            isScrollEnabled = false
        )
        rvVouchers.adapter = vtAdapter

        // Entitlement Adapter
        etAdapter = ETListAdapter(this, etItemViewClickListener)
        rvEntitlement = findViewById(R.id.rv_entitlements)
        rvEntitlement.setUpLinearRecyclerView(
            isScrollEnabled = false
        )
        rvEntitlement.adapter = etAdapter

        // The custom factory is needed because VTListVM takes the activity and dataManager. The
        // provider calls create only when it holds no VTListVM for this activity. The also block
        // sets view on every onCreate, so a kept instance points at the current activity.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return VTListVM(
                    this@TransactionLogV2Activity,
                    dataManager
                ) as T
            }
        }).get(VTListVM::class.java).also { it.view = this@TransactionLogV2Activity }

        // Observers are registered before the first fetch so its result reaches loadTransactions.
        settingLiveData()

        // load data
        swipeRefreshing(true)
        // The spinner was turned on just above, so the first load shows progress until an observer
        // stops it.
        mViewModel.fetchAllTransactions()
    }

    /**
     * Each observer is bound to this activity's lifecycle. Both revert observers close the
     * progress dialog opened in reverseTransaction.
     */
    private fun settingLiveData() {
        mViewModel.dataSet.observe(this, Observer {
            loadTransactions(it)
            swipeRefreshing(false)
        })

        mViewModel.revertResponse.observe(this, Observer {
            hideProgressDialog()
            onRevertSuccess(it)
        })

        mViewModel.revertError.observe(this, Observer {
            hideProgressDialog()
            // A failed revert leaves the lists unchanged and only shows the error text.
            this.showAlertDialog(message = it.errorMessage)
        })

        // On Empty state
        mViewModel.errorMessage.observe(this, Observer {
            // The error text itself is not shown. The spinner and dialog are closed, and the empty
            // state is worked out again from whatever the adapters already hold.
            swipeRefreshing(false)
            hideProgressDialog()
            invalidateEmptyState()
        })
    }

    /**
     * The new transaction returned by a revert goes to the top of the voucher list. The reverted
     * one replaces its old row, or both lists are reloaded when that row can't be found.
     */
    private fun onRevertSuccess(data: RevertTransactionResponse) {
        showToast(getString(R.string.msg_transaction_reverted))
        data.data?.newTransaction?.also {
            // Insert new transaction at index 0
            vtAdapter.addItemAt(0, it)
        }

        // Read after the insert at index 0, so it includes the new row. Every existing index has
        // shifted by one.
        val itemCount = vtAdapter.itemCount
        data.data?.revertedTransaction?.also {
            // A null id becomes 0, so it can only match a row whose id is 0. Rows with a null id
            // are skipped by the n.id != null test. Example: [A(5), B(7)] becomes [N, A(5), B(7)]
            // after the insert, and a reverted id of 7 gives pos 2.
            val transactionId = it.id ?: 0
            // Find the position that has the reverted transaction id
            val pos = vtAdapter.getItems().indexOfFirst { n -> n.id != null && n.id == transactionId }

            // determine if should update same position or refresh data
            if (pos < 0 || itemCount <= pos) {
                // does not have same ID of transaction. So should reload transactions
                vtAdapter.removeAll()
                // Both lists are emptied before the fetch. The fresh data comes back through the
                // dataSet observer and loadTransactions.
                etAdapter.removeAll()
                mViewModel.fetchAllTransactions()
            } else {
                // same id found. so should only update the same position
                vtAdapter.updateAt(pos, it)
            }
        }

        // refresh page
        mViewModel.fetchTransactions()
    }

    /**
     * A null list is passed on as an empty one, so each adapter still gets an addItems call. The
     * empty state is then recomputed from the resulting counts.
     */
    private fun loadTransactions(dataSet: TransactionDataSet) {
        // load vouchers to view
        val vouchers = dataSet.voucherTransactions
        if (vouchers != null) {
            vtAdapter.addItems(vouchers)
        } else {
            vtAdapter.addItems(arrayListOf())
        }

        val entitlements = dataSet.entitleTransactions
        if (entitlements != null) {
            etAdapter.addItems(entitlements)
        } else {
            etAdapter.addItems(arrayListOf())
        }

        invalidateEmptyState()
    }

    private fun swipeRefreshing(swipe: Boolean) {
        swipeRefreshLayout.isRefreshing = swipe
    }

    /**
     * Visibility comes only from the adapters' current counts. Example: 2 vouchers and 0
     * entitlements show the voucher group, hide the entitlement group, and hide the empty text.
     */
    private fun invalidateEmptyState() {
        val vouchersExists = vtAdapter.itemCount > 0
        val entitleExists = etAdapter.itemCount > 0

        groupVouchers.visibility = if (vouchersExists) View.VISIBLE else View.GONE
        groupEntitlements.visibility = if (entitleExists) View.VISIBLE else View.GONE

        // determine empty state visibility
        textEmptyState.visibility = if (vouchersExists || entitleExists) View.GONE else View.VISIBLE
    }

    /**
     * Reacts to a click on any view of the row, unlike the voucher listener. It offers only the
     * edit item.
     */
    private val etItemViewClickListener = object : OnRecyclerViewClickListener<EntitlementTransaction> {
        override fun onItemViewClick(obj: EntitlementTransaction, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            PopupMenu(view.context, view).apply {
                menu.add(Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction).also {
                    it.icon = AppCompatResources.getDrawable(view.context, R.drawable.ic_edit_svg)
                }

                setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.edit_transaction) {
                        val intent = Intent(view.context, EditTransactionActivity::class.java)
                        // A null id is sent as 0. The result comes back to onActivityResult under
                        // REQ_REFRESH_ENTITLEMENT.
                        intent.putExtra("_id", obj.id ?: 0)
                        intent.putExtra("details", obj)
                        // Edit entitlement type
                        intent.putExtra("transaction_type", R.id.entitlement_type_id)
                        startActivityForResult(intent, REQ_REFRESH_ENTITLEMENT)
                    }
                    // Returns true for every menu item, so each click counts as handled.
                    true
                }

                show()
            }
        }
    }

    private val vtItemViewClickListener = object : OnRecyclerViewClickListener<VoucherTransaction> {
        override fun onItemViewClick(obj: VoucherTransaction, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            // Only the options image opens the menu. Clicks elsewhere on the row do nothing.
            if (view.id == R.id.img_options) {
                PopupMenu(this@TransactionLogV2Activity, view).apply {
                    // Only redeemed or active transactions can be reverted
                    if (arrayOf(ETransactionStatus.REDEEMED.value, ETransactionStatus.ACTIVE.value).contains(obj.status)) {
                        menu.add(Menu.NONE, R.id.revert_transaction, 1, R.string.reverse_transaction).also {
                            it.icon = AppCompatResources.getDrawable(this@TransactionLogV2Activity, R.drawable.ic_undo_svg)
                        }
                    }

                    menu.add(Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction).also {
                        it.icon = AppCompatResources.getDrawable(this@TransactionLogV2Activity, R.drawable.ic_edit_svg)
                    }

                    setOnMenuItemClickListener { item ->
                        when (item.itemId) {
                            R.id.edit_transaction -> {
                                val intent = Intent(this@TransactionLogV2Activity, EditTransactionActivity::class.java)
                                intent.putExtra("_id", obj.id ?: 0)
                                intent.putExtra("details", obj)
                                // A voucher whose type is VALUE is edited as a voucher. Any other
                                // type, including a null voucher, is edited as points.
                                intent.putExtra(
                                    "transaction_type", if (obj.voucher?.voucherType == EVoucherType.VALUE.value) {
                                        R.id.voucher_type_id // Edit voucher
                                    } else {
                                        R.id.point_type_id // Edit points
                                    }
                                )
                                startActivityForResult(intent, REQ_REFRESH_VOUCHER)
                            }
                            R.id.revert_transaction -> {
                                // revert transaction
                                reverseTransaction(obj)
                            }
                        }
                        true
                    }

                    show()
                }
            }
        }

        // The dialog can't be dismissed by tapping outside it or pressing back. The only ways out
        // are Confirm or Cancel.
        fun reverseTransaction(detail: VoucherTransaction) {
            val dialog = AlertDialog.Builder(this@TransactionLogV2Activity, R.style.AlertDialogTheme)
                .setTitle(R.string.reverse_transaction)
                .setMessage(R.string.msg_revert_transaction)
                .setPositiveButton(R.string.confirm) { _, _ ->
                    if (!isNetworkConnected()) {
                        // With no connection, the revert is skipped and no progress dialog is
                        // shown.
                        val message = getString(R.string.msg_no_connection)
                        showAlertDialog(message = message)
                        return@setPositiveButton
                    }

                    // This dialog stays up until the revertResponse or revertError observer hides
                    // it. A null id is sent as 0.
                    showProgressDialog(R.string.updating)
                    mViewModel.revertTransaction(detail.id ?: 0, detail.voucher?.voucherType)
                }
                .setNegativeButton(R.string.cancel, null).create()

            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.show()
        }
    }

    /**
     * Applies edit results. If the returned transaction's id matches a row, that row is replaced.
     * Otherwise both lists are cleared and reloaded. A cancelled result, or missing extras or
     * entity, changes nothing. Other request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQ_REFRESH_VOUCHER -> { // Edit voucher
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val entity = extras.getParcelable<VoucherTransaction>("voucher_transaction_data")
                        if (entity != null) {
                            val id = entity.id
                            val itemCount = vtAdapter.itemCount
                            Log.d("REQ_REFRESH_VOUCHER","####itemCount $itemCount")
                            // check exist item
                            val pos = vtAdapter.getItems().indexOfFirst { it.id == id }
                            if (pos < 0 || itemCount <= pos) {
                                // refresh transactions
                                vtAdapter.removeAll()
                                etAdapter.removeAll()
                                mViewModel.fetchAllTransactions()
                            } else {
                                vtAdapter.updateAt(pos, entity)
                            }
                        }
                    }
                }
            }
            REQ_REFRESH_ENTITLEMENT -> { // Edit Entitlement
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val extras = data.extras
                    if (extras != null) {
                        val entity = extras.getParcelable<EntitlementTransaction>("entitle_transaction_data")
                        if (entity != null) {
                            val id = entity.id
                            val itemCount = etAdapter.itemCount
                            // check exist item
                            val pos = etAdapter.getItems().indexOfFirst { it.id == id }
                            Log.d("REQ_REFRESH_ENTITLEMENT","####itemCount $itemCount")
                            if (pos < 0 || itemCount <= pos) {
                                // refresh transactions
                                vtAdapter.removeAll()
                                etAdapter.removeAll()
                                mViewModel.fetchAllTransactions()
                            } else {
                                etAdapter.updateAt(pos, entity)
                            }
                        }
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        /**
         * Each code tags which list an edit came from. onActivityResult only needs the two to
         * differ.
         */
        private const val REQ_REFRESH_VOUCHER = 16
        private const val REQ_REFRESH_ENTITLEMENT = 17
    }
}
