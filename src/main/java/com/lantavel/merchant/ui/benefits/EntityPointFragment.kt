/*
 * Lists a member's point-based vouchers in a pull-to-refresh screen, with data loaded through a
 * BenefitViewModel. onViewCreated finds the views, builds the view model, observes its
 * pointVouchers and error streams, creates the adapter and then starts the first fetch. The
 * observers and the refresh listener use mViewModel and mAdapter, so both must be assigned before
 * a fetch result or a swipe arrives. Either outcome stops the spinner and rechecks the empty
 * state. Tapping a voucher opens VoucherDetailActivity, unless the host activity reports no
 * network.
 */
package com.lantavel.merchant.ui.benefits

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.EmptyStateLayout
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.ui.voucher.detail.VoucherDetailActivity

class EntityPointFragment : BaseFragment() {

    private lateinit var mAdapter: EntityPointAdapter
    private lateinit var mViewModel: BenefitViewModel
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var emptyLayout: EmptyStateLayout? = null

    companion object {
        fun newInstance(): EntityPointFragment {
            val args = Bundle()
            val fragment = EntityPointFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_points, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                mViewModel.fetchMemberVoucherByPoints()
            }
        }

        // The anonymous factory builds BenefitViewModel from the host activity and dataManager.
        // baseActivity!! throws if the fragment is not attached. baseView is set after every get,
        // including when the provider returns an existing instance.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return BenefitViewModel(baseActivity!!, dataManager) as T
            }
        }).get(BenefitViewModel::class.java).also { it.baseView = baseActivity!! }
        // Each delivered list goes to the adapter before the empty check, so the check sees the
        // updated item count.
        mViewModel.pointVouchers.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            mAdapter.addItems(it)
            invalidateEmptyState()
        })
        // A failed fetch must still stop the spinner and check the empty state.
        mViewModel.error.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            invalidateEmptyState()
        })
        mAdapter = EntityPointAdapter(view.context, object : OnRecyclerViewClickListener<EntityVoucher> {
            override fun onItemViewClick(obj: EntityVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {

                // Show alert dialog if no internet connection
                if (baseActivity != null && !baseActivity!!.isNetworkConnected()) {
                    if (baseActivity != null) {
                        baseActivity!!.showAlertDialog(message = getString(R.string.msg_no_connection))
                    }
                    // Returning here keeps the detail screen from opening while offline.
                    return
                }

                // show detail
                val intent = Intent(view.context, VoucherDetailActivity::class.java)
                val bundle = Bundle()
                // A voucher with a null id is sent as 0. The fixed "Points" type travels under its
                // own key alongside the id.
                bundle.putInt("voucher_id", obj.id ?: 0)
                bundle.putString("voucher_type", "Points")
                intent.putExtras(bundle)
                startActivity(intent)
            }

        })
        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }

        // The spinner is switched on by hand because SwipeRefreshLayout calls its refresh listener
        // only on a user swipe, not when the first fetch is started in code.
        swipeRefreshLayout.isRefreshing = true
        mViewModel.fetchMemberVoucherByPoints()
    }

    /**
     * Posts a check that runs 200 ms later and shows the empty layout only when the adapter holds
     * no items. For example, a count of 0 shows it and a count of 3 hides it. If the layout has no
     * empty_layout view, nothing happens.
     */
    private fun invalidateEmptyState() {
        emptyLayout?.postDelayed({
            emptyLayout?.let {
                it.isVisible = mAdapter.itemCount == 0
            }
        }, 200L)
    }
}
