/*
 * Loads one entitlement by id and shows it on a detail screen with an app-bar header. onCreate
 * builds EntitlementDetailVM through an inline factory and checks the id from the intent. It then
 * links app-bar offset changes to the status-bar style and subscribes to the view model's
 * entitlement and error LiveData before starting the fetch. On success the data is bound and the
 * progress bar hidden; on error the message is shown and the screen closes.
 */
package com.lantavel.merchant.ui.entitlement.detail

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.extension.addOnOffsetListener
import com.lantavel.merchant.extension.formatHtmlText
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.extension.updateHeight
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.StyleUtil

class EntitlementDetailActivity : BaseActivity() {

    private lateinit var mViewModel: EntitlementDetailVM
    private var mNestedScrollView: NestedScrollView? = null
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_entitlement_detail)
        setUpToolbar(findViewById(R.id.toolbar))

        // The factory only runs when no view model exists yet; after recreation the cached
        // instance is returned, and also() points its baseView at the current activity.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return EntitlementDetailVM(this@EntitlementDetailActivity, dataManager) as T
            }
        }).get(EntitlementDetailVM::class.java).also { it.baseView = this@EntitlementDetailActivity }
        // Both missing extras and a missing key yield 0. For example, an intent without
        // MEMBER_ENTITLEMENT_ID shows the toast and finishes.
        val id = intent?.extras?.getInt(MEMBER_ENTITLEMENT_ID, 0) ?: 0

        if (id <= 0) {
            showToast("Entitlement details not found")
            finish()
            // Returning here skips every view lookup and the fetch, so progressBar is never
            // touched for an invalid id.
            return
        }

        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)

        findViewById<AppBarLayout>(R.id.app_bar).run {
            updateHeight()
            // The listener's boolean is inverted, so light status-bar mode is switched off
            // whenever the listener reports true.
            this.addOnOffsetListener {
                StyleUtil.statusBarLightMode(this@EntitlementDetailActivity, !it)
            }
        }

        // If the retained view model already holds a value, LiveData redelivers it to this new
        // observer, so a recreated screen binds right away.
        mViewModel.entitlement.observe(this, Observer {
            onBindEntitlementDetails(it)
            progressBar.visibility = View.GONE
        })

        // Any API error ends the screen after its message is shown.
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            showToast(it.errorMessage)
            finish()
        })

        progressBar.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        // The fetch runs on every onCreate, including recreations that already received data.
        mViewModel.fetchEntitlement(id)
    }

    private fun onBindEntitlementDetails(data: EntityEntitlement) {
        // post defers the binding to the scroll view's queue, so the views are updated after work
        // already queued on the UI thread.
        mNestedScrollView?.post {
            findViewById<AppCompatImageView>(R.id.img_header_logo).onBindThumbnailImage(data.image, RequestOptions().error(R.drawable.img_error_drawable).centerCrop())
            findViewById<AppCompatTextView>(R.id.text_title).text = data.name
            findViewById<AppCompatTextView>(R.id.text_expiry_date).visibility = View.GONE

            findViewById<AppCompatTextView>(R.id.text_description).formatHtmlText(data.description)
            // The header group and voucher layout become visible only once an entitlement has been
            // bound.
            findViewById<Group>(R.id.group_header).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.layout_voucher).visibility = View.VISIBLE
        }
    }

    companion object {
        const val IS_RELATED_TO_MEMBER = "is_related_to_member"
        const val MEMBER_ENTITLEMENT_ID = "member_entitlement_id"
    }
}
