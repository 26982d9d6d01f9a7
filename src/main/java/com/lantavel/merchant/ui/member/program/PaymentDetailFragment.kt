/*
 * Shows a member program's details beside a payment form, then hands a filled invoice to the host
 * activity to activate the member. When the view is created, the program detail from the
 * navigation arguments fills the header views. The first pending invoice, if any, fills the form,
 * and a text watcher on the amount field keeps the VAT field updated. Activate checks amount,
 * payment method and reference in that order, then passes a copied or new invoice to
 * MemberProgramActivity. Cancel goes back. Both buttons act only when the host is a
 * MemberProgramActivity.
 */
package com.lantavel.merchant.ui.member.program

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.dao.model.member.Invoice
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.extension.convertToNumberFormat
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.utils.Constants

class PaymentDetailFragment : BaseFragment() {

    /**
     * These input layouts show the validation errors that onClickActivate sets, and each click
     * clears them first.
     */
    private lateinit var tilAmount: TextInputLayout
    private lateinit var tilPayMethod: TextInputLayout
    private lateinit var tilPayRef: TextInputLayout

    private lateinit var editAmount: TextInputEditText
    private lateinit var editVat: TextInputEditText
    private lateinit var editPayMethod: TextInputEditText
    private lateinit var editPayRef: TextInputEditText

    private var parentActivity: MemberProgramActivity? = null
    private var memberProgramDetail: MemberProgramDetail? = null
    /**
     * Holds the pending invoice picked in onViewCreated; it stays null when there is none, and
     * activation then builds a new invoice.
     */
    private var invoice: Invoice? = null

    companion object {
        const val MEMBER_PROGRAM = "member_program"
        /**
         * Stores the given bundle as the fragment's arguments; MEMBER_PROGRAM is the key that
         * onViewCreated reads from it.
         */
        fun newInstance(bundle: Bundle = Bundle()): PaymentDetailFragment {
            val fragment = PaymentDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private val args: PaymentDetailFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Any other host leaves parentActivity null, so the Cancel and Activate actions do nothing
        // through their safe calls.
        if (context is MemberProgramActivity) {
            parentActivity = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit view fields are assigned only here, so every method that uses them must run
        // after onViewCreated.
        tilAmount = requireView().findViewById(R.id.til_amount)
        tilPayMethod = requireView().findViewById(R.id.til_pay_method)
        tilPayRef = requireView().findViewById(R.id.til_pay_ref)

        editAmount = requireView().findViewById<TextInputEditText>(R.id.edit_amount).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Empty or non-numeric text becomes 0.0, which shows "0.0" VAT. The watcher
                    // also fires on setText, so setting the amount from code recomputes VAT as
                    // well.
                    invalidateVAT(s?.toString()?.toDoubleOrNull() ?: 0.0)
                }
            })
        }
        editVat = requireView().findViewById(R.id.edit_vat)
        editPayRef = requireView().findViewById(R.id.edit_pay_ref)
        editPayMethod = requireView().findViewById(R.id.edit_pay_method)

        memberProgramDetail = arguments?.get(MEMBER_PROGRAM) as? MemberProgramDetail
        // The navigation argument replaces the value read from the bundle on the previous line.
        memberProgramDetail = args.memberProgramDetail
        onBindProgramDetail(memberProgramDetail)

        // Bind the first invoice whose payment status is 2, if any
        val pendingIndex = memberProgramDetail?.invoices
            ?.indexOfFirst { it.paymentStatus == Constants.PAYMENT_STATUS_PENDING }
            ?.takeIf { it >= 0 }
            ?.also {
                invoice = memberProgramDetail?.invoices?.get(it)
                onBindInvoice(invoice)
            } ?: 0
        // pendingIndex is 0 both when no pending invoice exists (the elvis default) and when the
        // pending invoice is at index 0, so this block runs in either case. With no invoice, cost
        // falls back to price minus discount: a price of "500" and a discount of "100" give 400,
        // shown as "400" with VAT "19.05".
        if (pendingIndex == 0) {
            var cost = invoice?.amount?.toDoubleOrNull() ?: 0.0
            if (cost <= 0) {
                cost = memberProgramDetail?.price?.toDoubleOrNull() ?: 0.0
                cost -= memberProgramDetail?.discount?.toDoubleOrNull() ?: 0.0
            }

            // toInt truncates, so a cost of 399.9 shows as "399".
            editAmount.setText(cost.toInt().toString())
            invalidateVAT(cost)
        }

        requireView().findViewById<CardButton>(R.id.btn_activate).setOnClickListener {
            onClickActivate(it)
        }
        requireView().findViewById<CardButton>(R.id.btn_cancel).setOnClickListener {
            parentActivity?.onBackPressed()
        }
    }

    private fun onBindProgramDetail(item: MemberProgramDetail?) {
        item?.let {
            val imgView = requireView().findViewById<AppCompatImageView>(R.id.img_bg)
            // Grey drawables appear while the image loads, when its source is null, and when
            // loading fails.
            imgView.onBindThumbnailImage(
                item.program?.programImage,
                RequestOptions()
                    .placeholder(
                        ColorDrawable(
                            ContextCompat.getColor(
                                imgView.context,
                                android.R.color.darker_gray
                            )
                        )
                    ).fallback(
                        ColorDrawable(
                            ContextCompat.getColor(
                                imgView.context,
                                android.R.color.darker_gray
                            )
                        )
                    ).error(ColorDrawable(Color.GRAY))
            )

            val txtTitle = requireView().findViewById<AppCompatTextView>(R.id.text_program)
            txtTitle.text = item.program?.name

            val txtCost = requireView().findViewById<TextView>(R.id.text_cost)

            val txtDuration = requireView().findViewById<AppCompatTextView>(R.id.text_duration)
            // A missing program gives 0 days, so the label reads "0 Days".
            txtDuration.text = "%d Days".format(item.program?.validityDays ?: 0)

            val txtVoucher = requireView().findViewById<AppCompatTextView>(R.id.text_vouchers)
            txtVoucher.text = "%s %s".format(
                item.currency,
                item.program?.totalValue ?: "0"
            )

            val txtPoint = requireView().findViewById<AppCompatTextView>(R.id.text_points)
            txtPoint.text = "%s %s".format(
                item.currency,
                item.program?.totalPoints ?: "0"
            )

            val txtEntitlement = requireView().findViewById<AppCompatTextView>(R.id.text_entitlements)
            txtEntitlement.text = "%d".format(item.entitlementsCount ?: 0)

            val discount = item.discount?.toDoubleOrNull() ?: 0.0
            val cost = item.price?.toDoubleOrNull() ?: 0.0
            // A price that is missing or can't be parsed also becomes 0.0 and shows as "Free".
            if (cost == 0.0) {
                txtCost.text = "%s".format("Free")
            } else {
                txtCost.text = "%s %s".format(
                    item.currency,
                    cost.toInt().convertToNumberFormat()
                )
                // When there is a discount, the full price is struck through and the reduced price
                // goes in its own view: 500 with a discount of 100 shows 400.
                if (discount > 0.0) {
                    val discountCost = (cost - discount).toInt().convertToNumberFormat()
                    val txtDiscount = requireView().findViewById<AppCompatTextView>(R.id.text_discount_cost)
                    txtDiscount.visibility = View.VISIBLE
                    txtDiscount.text = "%s %s".format(item.currency, discountCost ?: "")
                    txtCost.paintFlags = txtCost.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                }
            }
        }
    }

    private fun onBindInvoice(invoice: Invoice?) {
        // The VAT set here is replaced straight away, when the amount is set and invalidateVAT
        // runs, so the shown VAT always comes from the amount.
        editVat.setText(invoice?.vat)

        var cost = invoice?.amount?.toDoubleOrNull() ?: 0.0
        // A zero, negative or unparsable invoice amount falls back to price minus discount, the
        // same rule onViewCreated uses.
        if (cost <= 0) {
            cost = memberProgramDetail?.price?.toDoubleOrNull() ?: 0.0
            cost -= memberProgramDetail?.discount?.toDoubleOrNull() ?: 0.0
        }

        editAmount.setText(cost.toInt().toString())
        invalidateVAT(cost)

        editPayMethod.setText(invoice?.paymentMethod)
        editPayRef.setText(invoice?.paymentRef)
    }

    // VAT part of an amount that already includes 5% VAT
    private fun invalidateVAT(amount: Double) {
        // An amount of 105 gives 105 - 100 = 5, shown as "5.00". Zero skips the two-decimal format
        // and shows "0.0".
        if (amount == 0.0)
            editVat.setText("0.0")
        else
            editVat.setText("%.2f".format(amount - (amount / 1.05)))
    }

    private fun onClickActivate(view: View) {
        // Works on a copy, so the stored invoice's fields are not reassigned here. With no pending
        // invoice, a new one is linked through the program detail's id.
        val newInvoice = invoice?.copy() ?: Invoice(memberProgramId = memberProgramDetail?.id)

        // Errors from an earlier attempt are cleared first, so only the current failure shows.
        tilAmount.error = null
        tilPayMethod.error = null
        tilPayRef.error = null
        baseActivity?.hideSoftInput(view)

        val amount = editAmount.text?.toString()?.toDoubleOrNull() ?: 0.0
        // Each check returns on failure, so at most one error shows per click and later fields go
        // unchecked.
        if (amount <= 0) {
            tilAmount.error = getString(R.string.err_amount_empty)
            return
        }

        val payMethod = editPayMethod.text.toString()
        if (payMethod.isEmpty()) {
            tilPayMethod.error = getString(R.string.err_pay_method)
            return
        }

        val payRef = editPayRef.text.toString()
        if (payRef.isEmpty()) {
            tilPayRef.error = getString(R.string.err_pay_ref)
            return
        }

        // The amount is saved as a Double's string, so typing "400" stores "400.0".
        newInvoice.amount = amount.toString()
        newInvoice.paymentMethod = payMethod
        newInvoice.paymentRef = payRef

        // If parentActivity is null, the invoice is not sent.
        parentActivity?.activateMember(newInvoice)
    }

}
