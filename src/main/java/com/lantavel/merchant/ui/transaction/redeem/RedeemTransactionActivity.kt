/*
 * Redeems one benefit (points, a voucher or an entitlement) against the transaction whose id
 * arrives in the launching intent. onCreate reads the id and redeem-type extras, creates the view
 * model through an inline factory and attaches itself as the view. onPrepareView then binds the
 * benefit parcelable from the DATA extra into a list-item view holder and wires the Done button to
 * the matching click handler. Each handler checks connectivity (and, for points and vouchers, the
 * entered value), builds an UpdateTransactionRequest and calls the view model. The contract
 * callbacks then show a confirmation dialog and finish with RESULT_OK.
 */
package com.lantavel.merchant.ui.transaction.redeem

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.dao.model.GenericResponse
import com.lantavel.merchant.dao.model.reward.EntitlementInfo
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.reward.RedeemEntitlementAdapter
import com.lantavel.merchant.ui.reward.RedeemPointAdapter
import com.lantavel.merchant.ui.reward.RedeemVoucherAdapter
import com.lantavel.merchant.utils.DecimalInputFilter

class RedeemTransactionActivity : BaseActivity(), RedeemTransactionContract.View {

    private lateinit var mViewModel: RedeemTransactionVM

    private lateinit var tilValue: TextInputLayout
    private lateinit var editValue: TextInputEditText
    private lateinit var editNotes: TextInputEditText
    private lateinit var btnDone: CardButton

    /**
     * Zero doubles as "not supplied": onCreate closes the screen when the extra is missing or
     * zero.
     */
    private var id: Int = 0
    private var redeemType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusLightMode()
        setContentView(R.layout.activity_redeem_transaction)

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // The factory passes the activity and dataManager into the view model. The view is
        // reassigned through also on every onCreate, so callbacks go to the current activity even
        // when the provider hands back an existing instance.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                return RedeemTransactionVM(
                    this@RedeemTransactionActivity,
                    dataManager
                ) as T
            }
        }).get(RedeemTransactionVM::class.java).also { it.view = this@RedeemTransactionActivity }

        intent?.extras?.let {
            id = it.getInt(ID, 0)
            redeemType = it.getString(REDEEM_TYPE, null)
        }

        // The lateinit views are only assigned in this branch, so onPrepareView and every click
        // handler depend on both checks passing. Otherwise the screen shows a toast and backs out.
        if (id != 0 && !redeemType.isNullOrEmpty()) {
            tilValue = findViewById(R.id.til_value)
            editValue = findViewById(R.id.edit_value)
            // LengthFilter caps the entry at 10 characters in addition to the decimal filter.
            editValue.filters = arrayOf(DecimalInputFilter(2), InputFilter.LengthFilter(10))
            editNotes = findViewById(R.id.edit_notes)
            btnDone = findViewById(R.id.btn_done)

            onPrepareView()
        } else {
            showToastMessage("Details not found")
            onBackPressed()
        }
    }

    private fun onPrepareView() {
        val container: FrameLayout = findViewById(R.id.benefit_container)
        // Clearing first keeps the container to the single benefit row added below.
        container.removeAllViews()

        // A type other than these three leaves the container empty and the Done button without a
        // listener.
        when (redeemType) {
            "points" -> {
                intent?.extras?.let {
                    intent.extras?.getParcelable<VoucherInfo>(DATA)?.let { benefitInfo ->
                        val inflater =
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        // The list adapter's view holder is reused to render one item outside a
                        // list, with null as its second argument and bound at position 0.
                        val itemViewHolder = RedeemPointAdapter.RedeemPointVH(
                            inflater.inflate(
                                R.layout.redeem_point_item_view,
                                container, false
                            ), null
                        )
                        itemViewHolder.onBindViewHolder(benefitInfo, 0)
                        container.addView(itemViewHolder.itemView)
                        tilValue.hint = "Points *"
                        // The field is prefilled with the full balance. When partialRedemption is
                        // null or false it resolves to false and the field is disabled, so the
                        // whole balance is submitted.
                        editValue.setText(benefitInfo.balance)
                        editValue.isEnabled = benefitInfo.partialRedemption ?: false
                        btnDone.setOnClickListener { onClickPointRedeem(it) }
                    }
                }
            }
            "vouchers" -> {
                intent?.extras?.let {
                    intent.extras?.getParcelable<VoucherInfo>(DATA)?.let { benefitInfo ->
                        val itemViewHolder =
                            RedeemVoucherAdapter.RedeemVoucherVH(
                                (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                                    .inflate(R.layout.redeem_benefit_item_view, container, false),
                                null
                            )
                        // The divider only makes sense between list rows, so it is hidden for this
                        // single row.
                        itemViewHolder.itemView.findViewById<View>(R.id.item_divider).visibility =
                            View.GONE
                        itemViewHolder.onBindViewHolder(benefitInfo, 0)
                        container.addView(itemViewHolder.itemView)
                        editValue.setText(benefitInfo.balance)
                        tilValue.hint = "Amount *"
                        editValue.isEnabled = benefitInfo.partialRedemption ?: false
                        btnDone.setOnClickListener { onClickVoucherRedeem(it) }
                    }
                }
            }
            "entitlements" -> {
                // Entitlements carry no amount, so the value field is hidden and never read by
                // their handler.
                tilValue.visibility = View.GONE
                intent?.extras?.let {
                    intent.extras?.getParcelable<EntitlementInfo>(DATA)?.let { benefitInfo ->
                        val itemViewHolder =
                            RedeemEntitlementAdapter.RedeemEntitlementVH(
                                (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                                    .inflate(R.layout.redeem_benefit_item_view, container, false),
                                null
                            )
                        itemViewHolder.itemView.findViewById<View>(R.id.item_divider).visibility =
                            View.GONE
                        itemViewHolder.onBindViewHolder(benefitInfo, 0)
                        container.addView(itemViewHolder.itemView)
                        btnDone.setOnClickListener { onClickEntitlementRedeem(it) }
                    }
                }
            }
        }
    }

    /**
     * Order matters: the old error is cleared and the keyboard hidden before any early return, so
     * a new failure never shows a stale message.
     */
    private fun onClickVoucherRedeem(it: View) {
        tilValue.error = null
        hideSoftInput(it)

        if (!isNetworkConnected()) {
            showAlertDialog(message = getString(R.string.msg_no_connection), listener = null)
            return
        }

        val notes = editNotes.text.toString()
        val valueParam = editValue.text.toString()
        if (valueParam.isEmpty()) {
            tilValue.error = "Please enter value"
            return
        }

        // Examples: "12.5" passes as 12.5, "0" becomes 0.0 and fails the positive check, and text
        // that cannot be parsed gives null and is rejected.
        val value = valueParam.toDoubleOrNull()
        if (value == null || value <= 0) {
            tilValue.error = "Please enter value"
            return
        }

        // Vouchers are redeemed by value, so the amount is a value rather than a point count.
        onLoadRedeemVouchers(EVoucherType.VALUE.name, value, notes)
    }

    private fun onClickPointRedeem(it: View) {
        // Unlike the voucher path, errors here are shown on the edit field itself rather than on
        // its TextInputLayout.
        editValue.error = null
        hideSoftInput(it)

        if (!isNetworkConnected()) {
            showAlertDialog(message = getString(R.string.msg_no_connection), listener = null)
            return
        }

        val notes = editNotes.text.toString()
        val valueParam = editValue.text.toString()
        if (valueParam.isEmpty()) {
            editValue.error = "Please enter a value"
            return
        }

        val value = valueParam.toDoubleOrNull()
        if (value == null || value <= 0) {
            editValue.error = "Please enter a value"
            return
        }

        // The same request path is used for points, with only the type name telling the server how
        // to read the amount.
        onLoadRedeemVouchers(EVoucherType.POINTS.name, value, notes)
    }

    /**
     * The amount field carries either points or a voucher value, depending on type. Notes may be
     * an empty string, since the handlers pass the field text as is.
     */
    private fun onLoadRedeemVouchers(type: String, value: Double, notes: String?) {
        val request = UpdateTransactionRequest().also {
            it.id = id
            it.amount = value
            it.notes = notes
        }
        mViewModel.redeemVouchers(type, request)
    }

    private fun onClickEntitlementRedeem(it: View) {
        hideSoftInput(it)

        if (!isNetworkConnected()) {
            showAlertDialog(message = getString(R.string.msg_no_connection), listener = null)
            return
        }

        // No amount is set: the entitlement request carries only the transaction id and the notes.
        mViewModel.redeemEntitlements(UpdateTransactionRequest().also {
            it.id = id
            it.notes = editNotes.text.toString()
        })
    }

    /**
     * The screen finishes only when the dialog button is pressed, so the launching screen receives
     * RESULT_OK after the user acknowledges.
     */
    override fun onRedeemedVouchers(response: GenericResponse) {
        showAlertDialog(message = getString(R.string.msg_transaction_saved), listener = DialogInterface.OnClickListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    override fun onRedeemedPoints(response: GenericResponse) {
        showAlertDialog(message = getString(R.string.msg_transaction_saved), listener = DialogInterface.OnClickListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    override fun onRedeemedEntitlements(response: GenericResponse) {
        showAlertDialog(message = getString(R.string.msg_transaction_saved), listener = DialogInterface.OnClickListener { _, _ ->
            setResult(Activity.RESULT_OK)
            finish()
        })
    }

    /**
     * Messages from the view model, such as failures, appear in a plain dialog and leave the
     * screen open for another attempt.
     */
    override fun showDialogMessage(message: String) {
        showAlertDialog(message = message)
    }

    /**
     * Intent extra keys that a caller must supply: a non-zero ID, a REDEEM_TYPE of points,
     * vouchers or entitlements, and DATA holding the matching parcelable.
     */
    companion object {
        const val ID = "_id"
        const val DATA = "detail"
        const val REDEEM_TYPE = "redeem_type"
    }
}
