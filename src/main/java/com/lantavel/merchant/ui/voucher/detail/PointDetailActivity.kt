/*
 * Shows one voucher's image, name, cost and HTML description. onCreate reads the id and type from
 * intent extras and closes with a toast when either is missing. It then calls fetchVoucher on
 * VoucherDetailVM. The voucher LiveData drives onBindVoucherDetails, while the error LiveData
 * shows a toast and finishes the activity. Both observers hide the progress bar.
 */
package com.lantavel.merchant.ui.voucher.detail

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.extension.formatHtmlText
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.StyleUtil

class PointDetailActivity : BaseActivity() {

    private lateinit var mViewModel: VoucherDetailVM

    private lateinit var progressBar: ProgressBar
    private var mNestedScrollView: NestedScrollView? = null
    private var voucherType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_point_detail)
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)
        setStatusLightMode()

        // The factory runs only when no VoucherDetailVM is stored for this activity yet. The also
        // block reassigns baseView on every onCreate, so a retained instance still points at the
        // current activity.
        mViewModel = ViewModelProviders.of(this, object :
                ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return VoucherDetailVM(this@PointDetailActivity, dataManager) as T
            }
        })[VoucherDetailVM::class.java].also { it.baseView = this@PointDetailActivity }

        // Null extras and an absent VOUCHER_ID both end as 0. voucherType is filled as a side
        // effect inside let.
        val voucherId = intent?.extras?.let {
            voucherType = it.getString(VOUCHER_TYPE, null)
            it.getInt(VOUCHER_ID, 0)
        } ?: 0

        // A missing extra (0) and a negative id are both rejected here before any request is sent.
        if (voucherId <= 0) {
            showToast("Point Details not found")
            finish()
            return
        }

        // Only presence is checked, so any non-empty type passes, not just the two companion
        // constants.
        if (voucherType.isNullOrEmpty()) {
            showToast("Point Details not found")
            finish()
            return
        }

        // progressBar is lateinit and is first assigned here, after the early returns. The
        // observers below touch it, so they must be registered after this line.
        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)

        mViewModel.voucher.observe(this, Observer {
            onBindVoucherDetails(it)
            progressBar.visibility = View.GONE
        })
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            showToast(it.errorMessage)
            finish()
        })
        // The bar is shown just before the request, and whichever observer fires first hides it.
        progressBar.visibility = View.VISIBLE
        mViewModel.fetchVoucher(voucherId)
    }

    private fun onBindVoucherDetails(data: EntityVoucher) {
        // Binding is queued on the scroll view. If nested_scroll_view was not found,
        // mNestedScrollView is null and nothing is bound.
        mNestedScrollView?.post {
            findViewById<AppCompatImageView>(R.id.img_bg).onBindThumbnailImage(
                    data.image, RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .centerCrop())

            findViewById<AppCompatTextView>(R.id.text_title).text = data.name
            // For example, currency "USD" and value 10 produce "USD 10".
            findViewById<AppCompatTextView>(R.id.text_cost).text =
                    String.format("%s %s", data.currency, data.value)
            findViewById<AppCompatTextView>(R.id.text_description)
                    .formatHtmlText(data.description)
        }
    }

    /**
     * VOUCHER_ID and VOUCHER_TYPE are the intent extra keys that onCreate reads.
     */
    companion object {
        const val VOUCHER_ID = "voucher_id"
        const val VOUCHER_TYPE = "voucher_type"

        const val VOUCHER_TYPE_VALUE = "Value"
        const val VOUCHER_TYPE_POINTS = "Points"
    }
}
