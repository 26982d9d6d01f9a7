/*
 * Shows one voucher's details, taking its id and type from the launching intent and closing at
 * once if either is missing. The activity builds a VoucherDetailVM, observes its voucher and error
 * LiveData, shows a progress bar and then starts the fetch. A delivered voucher is bound into the
 * header image, a coloured title, an HTML description and the revealed layout groups. An error
 * hides the progress bar, shows a toast and closes the screen.
 */
package com.lantavel.merchant.ui.voucher.detail

import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.extension.formatHtmlText
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.addOnOffsetListener
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.extension.updateHeight
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.StyleUtil

class VoucherDetailActivity : BaseActivity() {

    private lateinit var mViewModel: VoucherDetailVM
    private var mNestedScrollView: NestedScrollView? = null
    /**
     * Set only from the intent extras in onCreate; it decides whether the title reads "Points" or
     * "Worth of".
     */
    private var voucherType: String? = null
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StyleUtil.statusBarLightMode(this, true)
        setContentView(R.layout.activity_voucher_detail)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolbar)
        // The factory ignores the requested class and always builds a VoucherDetailVM. baseView is
        // reassigned after get so that an instance kept across recreation points at the current
        // activity.
        mViewModel = ViewModelProviders.of(
                this,
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel?> create(aClass: Class<T>): T {
                        @Suppress("UNCHECKED_CAST")
                        return VoucherDetailVM(this@VoucherDetailActivity, dataManager) as T
                    }
                }).get(VoucherDetailVM::class.java).also { it.baseView = this@VoucherDetailActivity }

        // Without extras the id falls back to 0 and voucherType stays null, so both checks below
        // reject the launch.
        val mVoucherId = intent?.extras?.run {
            voucherType = getString(VOUCHER_TYPE, null)
            getInt(VOUCHER_ID, 0)
        } ?: 0
        // Returning right after finish() keeps the lateinit views and observers below from being
        // set up for an unusable screen.
        if (mVoucherId <= 0) {
            showToast("Voucher Detail not found")
            finish()
            return
        } else if (voucherType.isNullOrEmpty()) {
            showToast("Voucher Detail not found")
            finish()
            return
        }
        progressBar = findViewById(R.id.progress_bar)
        mNestedScrollView = findViewById(R.id.nested_scroll_view)
        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        appBarLayout.updateHeight()
        // Dark status bar icons only while the app bar is not collapsed
        appBarLayout.addOnOffsetListener { appBarTotal -> StyleUtil.statusBarLightMode(this@VoucherDetailActivity, !appBarTotal) }
        mViewModel.voucher.observe(this, Observer {
            onBindVoucherDetails(it)
            progressBar.visibility = View.GONE
        })
        mViewModel.error.observe(this, Observer {
            progressBar.visibility = View.GONE
            showToast(it.errorMessage)
            finish()
        })
        // The bar is shown before the fetch starts and is hidden by whichever observer fires
        // first.
        progressBar.visibility = View.VISIBLE
        mViewModel.fetchVoucher(mVoucherId)
    }

    private fun onBindVoucherDetails(data: EntityVoucher) {
        // The binding is queued on the scroll view's message queue rather than run inline. If the
        // view is null, nothing is bound.
        mNestedScrollView?.post {
            val toolbarLogoImage = findViewById<AppCompatImageView>(R.id.img_header_logo)
            toolbarLogoImage.onBindThumbnailImage(
                    data.image, RequestOptions().error(R.drawable.img_error_drawable).centerCrop()
            )
            // For currency "USD" and value 10, type "Points" gives "Points USD 10". Any other type
            // gives "Worth of USD 10".
            val worthText = when (voucherType) {
                VOUCHER_TYPE_POINTS -> String.format("Points %s %s", data.currency, data.value)
                else -> String.format("Worth of %s %s", data.currency, data.value)
            }
            val content = "${data.name}: $worthText "
            val spanText = SpannableString(content)
            // Colour the voucher worth part of the title
            val worthMatch = Regex("(\\s?(${Regex.escape(worthText)})\\s?)").find(content, 0)
            worthMatch?.apply {
                // The end index is exclusive, so passing range.last leaves the match's final
                // trailing space uncoloured.
                spanText.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(this@VoucherDetailActivity, R.color.colorPrimary)),
                        range.first, range.last, 0
                )
            }
            val title = findViewById<AppCompatTextView>(R.id.text_title)
            title.setText(spanText, TextView.BufferType.SPANNABLE)
            val expiry = findViewById<AppCompatTextView>(R.id.text_expiry_date)
            // The expiry field is hidden on every bind.
            expiry.visibility = View.GONE
            val description = findViewById<AppCompatTextView>(R.id.text_description)
            description.formatHtmlText(data.description)
            val groupHeader = findViewById<Group>(R.id.group_header)
            // The header and voucher layout stay hidden until data has been bound.
            groupHeader.visibility = View.VISIBLE
            val layoutVoucher = findViewById<ConstraintLayout>(R.id.layout_voucher)
            layoutVoucher.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * These are the intent extra keys and the type values callers pass. Only
         * VOUCHER_TYPE_POINTS is compared here.
         */
        const val VOUCHER_TYPE = "voucher_type"
        const val VOUCHER_TYPE_POINTS = "Points"
        const val VOUCHER_TYPE_VALUE = "Value"
        const val VOUCHER_ID = "voucher_id"
    }
}
