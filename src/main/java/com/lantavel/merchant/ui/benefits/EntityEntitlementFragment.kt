/*
 * Shows a member's entitlements in a pull-to-refresh list and opens a detail screen for a tapped
 * row. onViewCreated finds the views, builds a BenefitViewModel, subscribes to its entitlements
 * and error streams, creates the adapter and then starts the first fetch. Both the first load and
 * each pull call fetchMemberEntitlements, and the observers turn the spinner off and hand results
 * to the adapter. After every result, success or failure, the empty layout is shown or hidden from
 * the adapter's item count.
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
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.ui.entitlement.detail.EntitlementDetailActivity

class EntityEntitlementFragment : BaseFragment() {

    private lateinit var mViewModel: BenefitViewModel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    /**
     * Nullable and read with ?. everywhere, so a layout without empty_layout just skips the
     * empty-state toggle.
     */
    private var emptyLayout: EmptyStateLayout? = null

    private lateinit var mAdapter: EntityEntitlementAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_entitlements, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyLayout = requireView().findViewById(R.id.empty_layout)
        swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            setOnRefreshListener {
                // This lambda reads mViewModel, which is assigned only a few lines below; that
                // works because the listener fires on a user's pull, after onViewCreated has
                // finished.
                mViewModel.fetchMemberEntitlements()
            }
        }
        // The factory ignores the requested class and always builds a BenefitViewModel from the
        // host activity and dataManager; the unchecked cast holds because get asks for that same
        // class. The provider keeps one instance per fragment, so the factory only runs when none
        // exists yet.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return BenefitViewModel(baseActivity!!, dataManager) as T
            }
        }).get(BenefitViewModel::class.java).also { it.baseView = baseActivity!! }

        // A successful load stops the spinner, gives the list to the adapter and re-checks the
        // empty layout. `mAdapter` is assigned below, but delivery waits until the lifecycle is at
        // least started, which is after this method returns.
        mViewModel.entitlements.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            mAdapter.addItems(tList = it)
            invalidateEmptyState()
        })

        // A failure stops the spinner and re-checks whether the empty layout should show.
        mViewModel.error.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            invalidateEmptyState()
        })

        mAdapter = EntityEntitlementAdapter(context = view.context!!,
            onRecyclerViewClickListener = object :
                OnRecyclerViewClickListener<EntityEntitlement> {
                override fun onItemViewClick(
                    obj: EntityEntitlement,
                    holder: RecyclerView.ViewHolder,
                    view: View,
                    position: Int
                ) {

                    // When offline, the no-connection dialog is shown and the user stays on this
                    // screen. If baseActivity is null the check is skipped and the detail screen
                    // still opens.
                    if (baseActivity != null && !baseActivity!!.isNetworkConnected()) {
                        baseActivity?.let {
                            it.showAlertDialog(
                                message = getString(R.string.msg_no_connection)
                            )
                        }
                        return
                    }
                    val intent = Intent(view.context, EntitlementDetailActivity::class.java)
                    val bundle = Bundle()
                    // The detail screen receives the entitlement id under this key; an entitlement
                    // whose id is null is sent as 0.
                    bundle.putInt("member_entitlement_id", obj.id ?: 0)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            })

        recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            setUpLinearRecyclerView()
            adapter = mAdapter
        }

        // The spinner is turned on by hand because calling fetch directly does not fire the
        // refresh listener; whichever observer delivers first turns it off again.
        swipeRefreshLayout.isRefreshing = true
        mViewModel.fetchMemberEntitlements()
    }

    companion object {
        /**
         * The arguments bundle stays empty; nothing in this fragment reads from it.
         */
        fun newInstance(): EntityEntitlementFragment {
            val args = Bundle()
            val fragment = EntityEntitlementFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun invalidateEmptyState() {
        // The item count is read 200 ms after the result arrives, not at the moment it arrives.
        emptyLayout?.postDelayed({
            // The lambda re-reads emptyLayout when it runs. Example: a result with zero rows shows
            // the empty layout, while a result with three rows hides it.
            emptyLayout?.isVisible = mAdapter.itemCount == 0
        }, 200)

    }
}
