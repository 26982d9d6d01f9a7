package com.lantavel.merchant.ui.reward

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.RewardModel
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.ControlUtil

/**
 * Lists the rewards (points, vouchers, entitlements) of the member whose QR code was scanned. A
 * tap opens the redeem screen through RewardListAdapter; a successful redeem reloads the list.
 */
class RewardListActivity : BaseActivity(), RewardListContract.View {

    companion object {
        const val QR_CODE = "qr_code"
        /**
         * Matches the request code RewardListAdapter starts the redeem screen with.
         */
        const val REQ_REDEEM_CODE = 11
    }

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var listAdapter: RewardListAdapter
    private lateinit var textEmptyState: TextView

    private lateinit var mViewModel: RewardListVM
    /**
     * Stays empty when the extra is absent; fetchRewards is still called with it.
     */
    private var qrCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entity_member_points)
        setStatusLightMode()
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setUpToolbar(toolbar)
        toolbar.title = "Redeem"

        textEmptyState = findViewById<AppCompatTextView>(R.id.text_empty_state).apply {
            text = "No rewards available"
        }

        // A factory is needed because RewardListVM takes constructor arguments. The unchecked cast
        // is only valid for the RewardListVM class requested below.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return RewardListVM(this@RewardListActivity, dataManager) as T
            }
        }).get(RewardListVM::class.java).also { it.view = this@RewardListActivity }

        // Must run before the refresh listener and the first fetchRewards call, which both read
        // qrCode.
        intent.extras?.let {
            qrCode = it.getString(QR_CODE, "")
        }

        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                mViewModel.fetchRewards(qrCode)
            }
        }
        // The adapter starts the redeem screen with startActivityForResult, so its context must
        // be this activity.
        listAdapter = RewardListAdapter(this)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_view).apply {
            ControlUtil.setUpLinearRecyclerView(this, true)
            adapter = listAdapter
        }
        // A programmatic fetch does not start the spinner by itself, so it is shown here. The view
        // model stops it on every path.
        swipeRefreshing(true)
        mViewModel.fetchRewards(qrCode)
    }

    override fun loadRewards(list: List<RewardModel<out Any>>) {
        // addItems replaces the previous groups.
        listAdapter.addItems(list)
        invalidateEmptyState()
    }

    override fun swipeRefreshing(refreshing: Boolean) {
        swipeRefreshLayout.isRefreshing = refreshing
    }

    override fun invalidateEmptyState() {
        textEmptyState.visibility = if (listAdapter.itemCount > 0)
            View.GONE else View.VISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQ_REDEEM_CODE && resultCode == Activity.RESULT_OK) {
            // The balances changed, so the list is cleared and fetched again. A cancelled redeem
            // leaves the list untouched.
            listAdapter.removeAll()
            mViewModel.fetchRewards(qrCode)
        }
    }
}
