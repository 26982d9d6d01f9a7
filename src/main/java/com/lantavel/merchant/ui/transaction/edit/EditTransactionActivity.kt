/*
 * Shows one voucher, point or entitlement transaction and lets the user edit its notes and send
 * them to the server. Intent extras supply the id, a type matched against R.id values, and the
 * parcelable details. Without a positive id and type the screen closes at once. onCreate builds
 * EditTransactionVM and observes its LiveData, onPreparedView fills the views, and onClickDone
 * sends an UpdateTransactionRequest. Each success returns RESULT_OK from the alert's listener.
 */
package com.lantavel.merchant.ui.transaction.edit

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.dao.model.transaction.EntitlementTransactionUpdate
import com.lantavel.merchant.dao.model.transaction.UpdateTransactionRequest
import com.lantavel.merchant.dao.model.transaction.VoucherTransactionUpdate
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.extension.getPointColor
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.ui.base.BaseActivity

class EditTransactionActivity : BaseActivity(), EditTransactionContract.View {
    companion object {
        /**
         * DETAILS, ID and TRANSACTION_TYPE are read from the launching intent; the two *_DATA keys
         * carry the updated transaction back in the result.
         */
        const val DETAILS = "details"
        const val ID = "_id"
        const val TRANSACTION_TYPE = "transaction_type"
        const val ENTITLE_TRANSACTION_DATA = "entitle_transaction_data"
        const val VOUCHER_TRANSACTION_DATA = "voucher_transaction_data"
    }

    /**
     * Assigned only when id and type are valid, and the Done listener is attached in that same
     * branch.
     */
    private lateinit var mViewModel: EditTransactionVM

    private var voucherTransaction: VoucherTransaction? = null
    private var entitlementTransaction: EntitlementTransaction? = null

    private lateinit var btnDone: CardButton
    private lateinit var textId: TextView
    private lateinit var textBalance: TextView
    private lateinit var textName: TextView
    private lateinit var editNotes: TextInputEditText

    /**
     * Both default to 0 when the extra is absent, which onCreate treats as invalid.
     */
    private var id: Int = 0
    private var transactionType: Int = 0
    private var standardType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.window_background))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_transaction)

        setStatusLightMode()

        setUpToolbar(findViewById(R.id.app_toolbar))

        intent?.let {
            it.extras?.let { params ->
                id = params.getInt(ID, 0)
                transactionType = params.getInt(TRANSACTION_TYPE, 0)
                standardType = params.getString("standard_types", null)
            }
        }

        // For example ID 15 with no TRANSACTION_TYPE leaves the type at 0, so the activity
        // finishes without creating the view model or binding views.
        if (id > 0 && transactionType > 0) {
            // ID and Transaction Type are required to be set correctly
            mViewModel =
                ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                    // The factory runs only when no view model is stored for this activity, so an
                    // existing one is returned and `also` repoints its view at the current
                    // instance.
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(aClass: Class<T>): T {
                        return EditTransactionVM(this@EditTransactionActivity, dataManager) as T
                    }
                }).get(
                    EditTransactionVM::class.java
                ).also { it.view = this@EditTransactionActivity }
            // Each observer first dismisses the progress dialog that onClickDone showed.
            mViewModel.success.observe(this, Observer {
                // the response may contains latest transaction which was updated
                hideProgressDialog()
                onUpdatePointSuccess(it)
            })
            mViewModel.entitlementSuccess.observe(this, Observer {
                hideProgressDialog()
                onUpdateEntitlementSuccess(it)
            })
            mViewModel.error.observe(this, Observer {
                hideProgressDialog()
                showToast(it.errorMessage)
            })

            textName = findViewById(R.id.text_name)
            textBalance = findViewById(R.id.text_balance)
            textId = findViewById(R.id.text_id)
            editNotes = findViewById(R.id.edit_notes)

            btnDone = findViewById(R.id.btn_done)
            btnDone.setOnClickListener { onClickDone(it) }
            onPreparedView()
        } else {
            finish()
        }
    }

    /**
     * The result is set only inside the alert's listener, so the caller gets RESULT_OK after the
     * user acknowledges the message. The updated VoucherTransaction is attached under
     * VOUCHER_TRANSACTION_DATA when the response has data.
     */
    override fun onUpdatePointSuccess(response: VoucherTransactionUpdate) {
        val message = getString(R.string.msg_ts_updated_success)
        showAlertDialog(message = message) { _, _ ->
            val data = response.data
            if (data != null) {
                val resultIntent = Intent()
                resultIntent.putExtra(VOUCHER_TRANSACTION_DATA, data)
                setResult(RESULT_OK, resultIntent)
            } else {
                setResult(RESULT_OK)
            }

            finish()
        }
    }


    /**
     * Same flow as onUpdatePointSuccess for entitlement responses, returning data under
     * ENTITLE_TRANSACTION_DATA.
     */
    private fun onUpdateEntitlementSuccess(response: EntitlementTransactionUpdate) {
        val message = getString(R.string.msg_ts_updated_success)
        showAlertDialog(message = message) { _, _ ->
            val data = response.data
            if (data != null) {
                val resultIntent = Intent()
                resultIntent.putExtra(ENTITLE_TRANSACTION_DATA, data)
                setResult(RESULT_OK, resultIntent)
            } else {
                setResult(RESULT_OK)
            }

            finish()
        }
    }

    /**
     * Without a connection only an alert is shown. The request carries just the id and the current
     * notes text, which may be empty. A type matching none of the three ids sends nothing.
     */
    private fun onClickDone(v: View) {
        hideSoftInput(v)

        if (!isNetworkConnected()) {
            val message = getString(R.string.msg_no_connection)
            showAlertDialog(message = message, listener = null)
            return
        }

        val notes = editNotes.text.toString()
        val request = UpdateTransactionRequest()
        request.id = id
        request.notes = notes

        // Point and voucher types share the voucher update call. The progress dialog is shown
        // before each request so the observers can dismiss it.
        if (transactionType == R.id.entitlement_type_id) {
            showProgressDialog(R.string.updating)
            mViewModel.updateEntitlementTransaction(request)
        } else if (transactionType == R.id.point_type_id || transactionType == R.id.voucher_type_id) {
            showProgressDialog(R.string.updating)
            mViewModel.updateVoucherTransaction(request)
        }
    }

    /**
     * DETAILS is read as a VoucherTransaction for voucher and point types and as an
     * EntitlementTransaction for every other type. A missing parcelable leaves the name empty.
     */
    private fun onPreparedView() {
        textId.text = String.format("Transaction ID #%d", id)
        when (transactionType) {
            R.id.voucher_type_id -> {
                voucherTransaction =
                    intent?.extras?.getParcelable<VoucherTransaction>(DETAILS)
                textBalance.setTextColor(getPointColor(voucherTransaction?.isUsed))
                textName.text = voucherTransaction?.voucher?.name ?: ""
                // With currency USD and points 12.50 this shows "USD 12.50". Null points show
                // 0.00, while a null currency is formatted as the text null.
                textBalance.text = String.format(
                    "%s %s",
                    voucherTransaction?.currency,
                    voucherTransaction?.points ?: "0.00"
                )

                editNotes.setText(voucherTransaction?.notes)
            }
            R.id.point_type_id -> {
                voucherTransaction =
                    intent?.extras?.getParcelable<VoucherTransaction>(DETAILS)
                textName.text = voucherTransaction?.voucher?.name ?: ""
                textBalance.setTextColor(getPointColor(voucherTransaction?.isUsed))

                // The same values give "Points USD 12.50".
                textBalance.text = String.format(
                    "Points %s %s",
                    voucherTransaction?.currency,
                    voucherTransaction?.points ?: "0.00"
                )
                editNotes.setText(voucherTransaction?.notes)
            }
            else -> {
                entitlementTransaction =
                    intent?.extras?.getParcelable<EntitlementTransaction>(DETAILS)
                val entitlement = entitlementTransaction?.entitlement
                textName.text = entitlement?.name ?: ""
                // Entitlement transactions show no balance, so the balance view is removed from
                // the layout.
                textBalance.visibility = View.GONE

                editNotes.setText(entitlementTransaction?.notes)
            }
        }
    }
}
