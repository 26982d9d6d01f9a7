/*
 * Screen for entering a bill amount and notes against a TransactionDetail and submitting them to
 * assign points. onCreate reads the detail, creates AddTransactionVM, observes its success and
 * error LiveData and wires the views. The Done button checks connectivity, then onClickAssign
 * validates the amount, shows a progress dialog and calls assignPointVoucher. Whichever LiveData
 * fires next hides that dialog. It then shows either the error message or a saved message whose
 * button opens the home page.
 */
package com.lantavel.merchant.ui.transaction.add

import android.os.Bundle
import android.text.InputFilter
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.dao.model.AssignPointRequest
import com.lantavel.merchant.dao.model.AssignPointResponse
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.utils.DecimalInputFilter

class AddTransactionActivity : BaseActivity(), AddTransactionContract.View {

    companion object {
        /**
         * Key for the TransactionDetail parcelable, used both in the launching intent's extras and
         * in the saved instance state.
         */
        const val TRANSACTION_DETAIL = "transaction_detail"
        const val ID = "_id"
    }

    private var voucherId: Int = 0
    private lateinit var tilBillAmount: TextInputLayout
    private lateinit var editBillAmount: TextInputEditText
    private lateinit var editNotes: TextInputEditText
    private var qrCode: String? = null
    private lateinit var btnDone: CardButton

    private lateinit var mViewModel: AddTransactionVM
    private var mTransactionDetail: TransactionDetail? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_transaction)
        setStatusLightMode()

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // Saved state wins over the intent, so a recreated screen keeps the detail written by
        // onSaveInstanceState.
        mTransactionDetail = if (savedInstanceState != null) {
            savedInstanceState.getParcelable(TRANSACTION_DETAIL)
        } else {
            intent?.extras?.getParcelable(TRANSACTION_DETAIL)
        }

        // Without a detail, the screen closes before the ViewModel and views are set up.
        if (mTransactionDetail == null) {
            finish()
            return
        }

        this.voucherId = mTransactionDetail?.voucherId ?: 0

        qrCode = mTransactionDetail?.qrCode

        // The also block rebinds view to this activity whenever the provider hands back a retained
        // ViewModel instead of calling the factory.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return AddTransactionVM(this@AddTransactionActivity, dataManager) as T
            }
        }).get(AddTransactionVM::class.java).also { it.view = this@AddTransactionActivity }

        mViewModel.success.observe(this, Observer {
            hideProgressDialog()
            onAssignPointSuccess(it)
        })

        mViewModel.error.observe(this, Observer {
            hideProgressDialog()
            showInfoDialog(it.errorMessage)
        })

        // LengthFilter caps the text at 10 characters and is applied together with
        // DecimalInputFilter(2).
        editBillAmount = findViewById<TextInputEditText>(R.id.edit_value).apply {
            filters = arrayOf(
                DecimalInputFilter(2),
                InputFilter.LengthFilter(10)
            )
        }
        tilBillAmount = findViewById<TextInputLayout>(R.id.til_value).apply {
            hint = "Bill Amount"
        }
        editNotes = findViewById(R.id.edit_notes)
        btnDone = findViewById<CardButton>(R.id.btn_done).apply {
            setOnClickListener {
                this@AddTransactionActivity.hideSoftInput(it)
                // Offline taps stop here with an alert, so no validation runs and no request is
                // sent.
                if (!isNetworkConnected()) {
                    showAlertDialog(message = getString(R.string.msg_no_connection), listener = null)
                    return@setOnClickListener
                }
                onClickAssign()
            }
        }
    }


    private fun onClickAssign() {
        // Clearing the old error first means a valid retry leaves no stale message.
        tilBillAmount.error = null
        val value = editBillAmount.text.toString()
        if (value.isEmpty()) {
            tilBillAmount.error = "Please enter a value"
            return
        }
        // Text that passes the empty check can still fail here: "." parses to null and "0" to 0.0,
        // and both are rejected with the same message. By contrast, "12.5" goes on as 12.5.
        val billAmount = value.toDoubleOrNull()
        if (billAmount == null || billAmount <= 0) {
            tilBillAmount.error = "Please enter a value"
            return
        }

        // This dialog is hidden by whichever of the success or error observers set up in onCreate
        // fires.
        showProgressDialog(R.string.updating)

        // A detail without memberVoucherId sends 0 as the id.
        val memberVoucherId = mTransactionDetail?.memberVoucherId ?: 0
        val notes = editNotes.text.toString()

        val request = AssignPointRequest(billAmount, notes)
        mViewModel.assignPointVoucher(memberVoucherId, request)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(TRANSACTION_DETAIL, mTransactionDetail)
    }

    override fun onAssignPointSuccess(response: AssignPointResponse) {
        showAlertDialog(message = getString(R.string.msg_transaction_saved)) { _, _ ->
            HomePageActivity.navigateTo(this@AddTransactionActivity)
        }
    }
}
