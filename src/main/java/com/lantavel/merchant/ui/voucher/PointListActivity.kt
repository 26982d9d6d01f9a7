/*
 * Lists a member's point vouchers for the QR code passed in the intent and starts a transaction
 * for the tapped one. onCreate builds PointListVM through a custom factory, observes its list and
 * error LiveData, reads the QR code, then sets up the swipe refresh and RecyclerView before the
 * first fetchPoints call. New lists go to the adapter and refresh the empty-state text, while
 * errors show a toast. A tapped row becomes a TransactionDetail sent to AddTransactionActivity for
 * a result, and a RESULT_OK return clears the list and fetches it again.
 */
package com.lantavel.merchant.ui.voucher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.dao.model.voucher.MemberVoucherResponse
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.transaction.add.AddTransactionActivity
import com.lantavel.merchant.utils.ControlUtil

class PointListActivity : BaseActivity() {

    companion object {
        const val QR_CODE = "qr_code"
        /**
         * Matched in onActivityResult to recognise the return from AddTransactionActivity.
         */
        const val REQ_TRANSACTION_CODE = 11
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: PointAdapter
    private lateinit var textEmptyState: TextView

    private lateinit var mViewModel: PointListVM
    /**
     * Stays empty if the intent carries no QR_CODE extra; the same value goes to every fetch and
     * every transaction started here.
     */
    private var qrCode: String = ""

    private val onItemClickListener = object : OnRecyclerViewClickListener<MemberVoucherResponse.Data> {
        override fun onItemViewClick(
            obj: MemberVoucherResponse.Data,
            holder: RecyclerView.ViewHolder,
            view: View,
            position: Int
        ) {
            // The detail carries both the member voucher id and the voucher id of the tapped row,
            // plus the screen's QR code, under the transaction_detail key.
            val transaction = TransactionDetail()
            transaction.memberVoucherId = obj.id
            transaction.voucherId = obj.voucherId
            transaction.qrCode = qrCode
            val intent = Intent(view.context, AddTransactionActivity::class.java)
            intent.putExtra("transaction_detail", transaction)
            startActivityForResult(intent, REQ_TRANSACTION_CODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entity_member_points)
        setStatusLightMode()
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)
        toolbar.title = "Assign Points"

        textEmptyState = findViewById<AppCompatTextView>(R.id.text_empty_state).apply {
            text = context.getString(R.string.no_points)
        }

        // The factory ignores aClass and always builds PointListVM, so it only suits this get
        // call; view is reassigned in also because a model kept across a configuration change is
        // returned without calling the factory and would otherwise keep the old activity.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return PointListVM(this@PointListActivity, dataManager) as T
            }
        }).get(PointListVM::class.java).also { it.view = this@PointListActivity }

        // Both observers stop the refresh spinner, so each fetch ends with it hidden whether it
        // succeeds or fails.
        mViewModel.list.observe(this, Observer { list ->
            loadRewards(list)
            swipeRefreshing(false)
        })

        mViewModel.error.observe(this, Observer {e ->
            showToastMessage(e.errorMessage)
            swipeRefreshing(false)
            invalidateEmptyState()
        })

        // Read before the refresh listener and the first fetch use qrCode.
        intent.extras?.let {
            qrCode = it.getString(QR_CODE, "")
        }

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                mViewModel.fetchPoints(qrCode)
            }
        }
        listAdapter = PointAdapter(this, onItemClickListener)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            ControlUtil.setUpLinearRecyclerView(this, true)
            adapter = listAdapter
        }
        // Setting isRefreshing in code shows the spinner for the first load, which the user did
        // not start by swiping.
        swipeRefreshing(true)
        mViewModel.fetchPoints(qrCode)
    }

    fun loadRewards(list: List<MemberVoucherResponse.Data>) {
        listAdapter.addItems(list)
        invalidateEmptyState()
    }

    fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    fun invalidateEmptyState() {
        // Counts what the adapter holds, so zero items after a load or an error shows the
        // no_points text and any item hides it.
        textEmptyState.visibility = if (listAdapter.getItemCount() > 0)
            View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled transaction or any other request code leaves the list as it is; only
        // RESULT_OK empties the adapter before loading again.
        if (requestCode == REQ_TRANSACTION_CODE && resultCode == Activity.RESULT_OK) {
            listAdapter.removeAll()
            mViewModel.fetchPoints(qrCode)
        }
    }
}
