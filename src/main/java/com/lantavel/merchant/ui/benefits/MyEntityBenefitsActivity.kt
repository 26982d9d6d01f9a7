/*
 * Shows one merchant entity's points, vouchers and entitlements as three lists under a logo and
 * name header. onCreate finds the views and builds BenefitViewModel through a custom factory. It
 * attaches one adapter per list, each with a click listener that opens a detail screen only while
 * the network is connected. It then observes the view model's entityBenefits and error data and
 * starts the first fetch. Both the initial load and swipe-to-refresh call fetchEntityBenefits, and
 * each result goes through onBindDetails, which fills the header and shows a list's group only
 * when that list has items.
 */
package com.lantavel.merchant.ui.benefits

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.model.EntityBenefit
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.extension.addOnOffsetListener
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.extension.updateHeight
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.entitlement.detail.EntitlementDetailActivity
import com.lantavel.merchant.ui.voucher.detail.PointDetailActivity
import com.lantavel.merchant.ui.voucher.detail.VoucherDetailActivity
import com.lantavel.merchant.utils.StyleUtil

class MyEntityBenefitsActivity : BaseActivity() {

    /**
     * Created in onCreate before any observer or listener uses it; it is given this activity as
     * its baseView.
     */
    private lateinit var mViewModel: BenefitViewModel

    /**
     * Each Group is made visible or hidden as a whole in onBindDetails, depending on whether its
     * list has items.
     */
    private lateinit var groupPoint: Group
    private lateinit var groupVoucher: Group
    private lateinit var groupEntitlement: Group
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var entityPointAdapter: EntityPointAdapter
    private lateinit var rvPoints: RecyclerView

    private lateinit var entityVoucherAdapter: EntityVoucherAdapter
    private lateinit var rvVouchers: RecyclerView

    /**
     * Nullable, so onBindDetails uses a safe call on it: if the layout lacks nested_scroll_view,
     * nothing gets bound at all.
     */
    private var mNestedScrollView: NestedScrollView? = null
    private lateinit var entityEntitlementAdapter: EntityEntitlementAdapter
    private lateinit var rvEntitlements: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_entity_benefits)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setUpToolbar(toolbar)

        // A factory is needed because BenefitViewModel takes constructor arguments; the unchecked
        // cast holds only while BenefitViewModel is the sole class requested. baseView is
        // reassigned after get, so a view model kept across recreation points at the current
        // activity.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return BenefitViewModel(this@MyEntityBenefitsActivity, dataManager) as T
            }
        }).get(BenefitViewModel::class.java).also { it.baseView = this@MyEntityBenefitsActivity }

        groupPoint = findViewById(R.id.group_points)
        groupVoucher = findViewById(R.id.group_vouchers)
        groupEntitlement = findViewById(R.id.group_entitlements)
        progressBar = findViewById(R.id.progress_bar)
        swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
            // Refreshing re-runs the same fetch; the spinner is turned off again by whichever
            // observer fires next.
            setOnRefreshListener { mViewModel.fetchEntityBenefits() }
        }

        mNestedScrollView = findViewById(R.id.nested_scroll_view)

        entityPointAdapter = EntityPointAdapter(this, object : OnRecyclerViewClickListener<EntityVoucher> {
            override fun onItemViewClick(obj: EntityVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // While offline this shows a dialog instead of navigating. A null id is sent as 0,
                // and points open PointDetailActivity with voucher_type "Value".
                if (!isNetworkConnected()) { showAlertDialog(message = getString(R.string.msg_no_connection)) } else { startActivity(Intent(view.context, PointDetailActivity::class.java).apply { putExtras(Bundle().apply { putInt("voucher_id", obj.id ?: 0); putString("voucher_type", "Value") })}) }
            }
        })
        rvPoints = findViewById<RecyclerView>(R.id.rv_points).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = entityPointAdapter
        }

        entityVoucherAdapter = EntityVoucherAdapter(this, object : OnRecyclerViewClickListener<EntityVoucher> {
            override fun onItemViewClick(obj: EntityVoucher, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Same flow as points, but it opens VoucherDetailActivity with the same extras.
                if (!isNetworkConnected()) { showAlertDialog(message = getString(R.string.msg_no_connection)) } else { startActivity(Intent(view.context, VoucherDetailActivity::class.java).apply { putExtras(Bundle().apply { putInt("voucher_id", obj.id ?: 0); putString("voucher_type", "Value") })}) }
            }
        })
        rvVouchers = findViewById<RecyclerView>(R.id.rv_vouchers).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = entityVoucherAdapter
        }

        entityEntitlementAdapter = EntityEntitlementAdapter(this, object : OnRecyclerViewClickListener<EntityEntitlement> {
            override fun onItemViewClick(obj: EntityEntitlement, holder: RecyclerView.ViewHolder, view: View, position: Int) {
                // Entitlements pass their id under member_entitlement_id and send no type extra.
                if (!isNetworkConnected()) { showAlertDialog(message = getString(R.string.msg_no_connection)) } else { startActivity(Intent(view.context, EntitlementDetailActivity::class.java).apply { putExtras(Bundle().apply { putInt("member_entitlement_id", obj.id ?: 0) })}) }
            }
        })
        rvEntitlements = findViewById<RecyclerView>(R.id.rv_entitlements).apply {
            setUpLinearRecyclerView(isScrollEnabled = false)
            adapter = entityEntitlementAdapter
        }

        findViewById<AppBarLayout>(R.id.app_bar).apply {
            updateHeight()
            // The listener's boolean is inverted before being passed on, so light status bar mode
            // is on when the flag is false.
            addOnOffsetListener {
                StyleUtil.statusBarLightMode(this@MyEntityBenefitsActivity, !it)
            }
        }

        // A successful result clears both loading indicators before binding.
        mViewModel.entityBenefits.observe(this, Observer {
            swipeRefreshLayout.isRefreshing = false
            progressBar.visibility = View.GONE
            onBindDetails(it)
        })
        // A failure clears the same indicators and shows the error's message as a toast; the lists
        // keep whatever they last showed.
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            swipeRefreshLayout.isRefreshing = false
            showToast(it.errorMessage)
        })

        // The progress bar is shown only for this first load; later refreshes rely on the swipe
        // indicator instead.
        progressBar.visibility = View.VISIBLE
        mViewModel.fetchEntityBenefits()
    }

    /**
     * Binds the header and the three lists; it is called once per emitted EntityBenefit.
     */
    private fun onBindDetails(entityBenefit: EntityBenefit) {
        // The work is posted to the scroll view's queue, so binding runs on the UI thread after
        // anything already pending there.
        mNestedScrollView?.post {
            val entity = entityBenefit.merchantDetail?.entity
            // The logo path may be null; makeUrl receives it as is and its result is loaded with
            // center-crop.
            findViewById<AppCompatImageView>(R.id.img_entity_logo).onBindThumbnailImage(WebApiService.makeUrl(entity?.logo), RequestOptions().centerCrop())
            findViewById<AppCompatTextView>(R.id.text_entity_name).text = entityBenefit.merchantDetail?.entity?.name

            // A null or empty list hides the group and leaves the adapter untouched. For example,
            // points = [] sets groupPoint to GONE, and any items added earlier stay in
            // entityPointAdapter.
            if (entityBenefit.points != null && entityBenefit.points!!.isNotEmpty()) {
                entityPointAdapter.addItems(entityBenefit.points!!)
                groupPoint.visibility = View.VISIBLE
            } else {
                groupPoint.visibility = View.GONE
            }

            if (entityBenefit.vouchers != null && entityBenefit.vouchers!!.isNotEmpty()) {
                entityVoucherAdapter.addItems(entityBenefit.vouchers!!)
                groupVoucher.visibility = View.VISIBLE
            } else {
                groupVoucher.visibility = View.GONE
            }

            // This follows the same rule as points and vouchers: entitlements are added and shown
            // only when the list is non-null and non-empty.
            if (entityBenefit.entitlements != null && entityBenefit.entitlements!!.isNotEmpty()) {
                entityEntitlementAdapter.addItems(entityBenefit.entitlements!!)
                groupEntitlement.visibility = View.VISIBLE
            } else {
                groupEntitlement.visibility = View.GONE
            }
        }
    }
}
