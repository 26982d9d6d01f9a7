/*
 * Collects and checks a member's activation form, pre-filled from a MemberDetail passed in the
 * launching Intent, then hands the result to MemberProgramActivity. onCreate builds MemberFormVM
 * through a factory, gives it this activity as its view, binds the fields and then fills them from
 * the detail, closing the screen if no detail arrived. Country and nationality pickers go through
 * the view model, which calls back showListDialog; each picked id is stored in the field's
 * R.id.spinner_id tag, and getMemberFormDetail reads those tags back. Activate runs
 * validateRegistration and then either navigates directly or asks the view model to check the
 * email.
 */
package com.lantavel.merchant.ui.member.form

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.dao.api.CacheInterceptor
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.dao.model.member.MemberDetail
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.extension.hideSoftInput
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.helper.dialog.MasterDialogFragment
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.base.BaseDialogFragment
import com.lantavel.merchant.ui.member.program.MemberProgramActivity
import com.lantavel.merchant.ui.user.profile.MemberFormContract
import com.lantavel.merchant.utils.ControlUtil
import com.lantavel.merchant.utils.DateTimeUtil
import com.lantavel.merchant.utils.ValidationUtil
import java.util.Calendar

class MemberFormActivity : BaseActivity(), MemberFormContract.View {

    companion object {
        /**
         * Intent extra key under which onCreate expects the Parcelable MemberDetail.
         */
        const val MEMBER_DETAIL = "member_detail"
        const val QR_CODE = "qr_code"
    }

    private lateinit var mViewModel: MemberFormVM
    /**
     * Set only by onBindMemberDetail; its id becomes the request's memberId and the whole object
     * is forwarded to the next screen.
     */
    private var memberDetail: MemberDetail? = null

    /**
     * True only when the bound detail carries a valid email; then the email field is locked, the
     * confirm field is hidden, validation checks just the mobile number and Activate skips the
     * email check.
     */
    private var existingMember: Boolean = false

    private lateinit var editFirstName: TextInputEditText
    private lateinit var editLastName: TextInputEditText
    private lateinit var editEmail: TextInputEditText
    private lateinit var tilEmail: TextInputLayout
    private lateinit var editConfirmEmail: TextInputEditText
    private lateinit var tilConfirmEmail: TextInputLayout
    private lateinit var editBirthDate: TextInputEditText
    private lateinit var editMobileNum: TextInputEditText
    private lateinit var editCountry: TextInputEditText
    private lateinit var editNationality: TextInputEditText
    private lateinit var editGender: TextInputEditText
    private lateinit var btnActivate: CardButton
    private lateinit var tilMobileNum: TextInputLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_form_v3)

        setStatusLightMode()

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolBar)

        // A custom factory is needed because MemberFormVM takes constructor arguments; the view is
        // reassigned on every onCreate so callbacks reach the current activity instance.
        mViewModel = ViewModelProviders.of(
            this,
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory builds a MemberFormVM whatever class
                // is requested.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T =
                    MemberFormVM(
                        this@MemberFormActivity,
                        CacheInterceptor(this@MemberFormActivity),
                        dataManager
                    ) as T
            }
        ).get(MemberFormVM::class.java).also { it.view = this@MemberFormActivity }

        /* Referencing to the views */
        editFirstName = findViewById(R.id.edit_first_name)
        editLastName = findViewById(R.id.edit_last_name)
        editEmail = findViewById(R.id.edit_email)
        tilEmail = findViewById(R.id.til_email)
        editConfirmEmail = findViewById(R.id.edit_email_confirm)
        tilConfirmEmail = findViewById(R.id.til_email_confirm)
        editMobileNum = findViewById(R.id.edit_mobile_number)
        tilMobileNum = findViewById(R.id.til_mobile_number)
        editBirthDate = findViewById<TextInputEditText>(R.id.edit_dob).apply {
            setOnClickListener { onClickDate() }
        }
        editGender = findViewById<TextInputEditText>(R.id.edit_gender).apply {
            setOnClickListener { onClickGender(it) }
        }
        // The view id and title travel to the view model so that the later showListDialog call can
        // route the selection back to this field.
        editCountry = findViewById<TextInputEditText>(R.id.edit_country).apply {
            this@MemberFormActivity.hideSoftInput(this)
            setOnClickListener { mViewModel.loadCountryList(this.id, getString(R.string.country)) }
        }
        editNationality = findViewById<TextInputEditText>(R.id.edit_nationality).apply {
            this@MemberFormActivity.hideSoftInput(this)
            setOnClickListener {
                mViewModel.loadCountryList(
                    this.id,
                    getString(R.string.nationality)
                )
            }
        }
        btnActivate = findViewById<CardButton>(R.id.btn_activate).apply {
            setOnClickListener { onClickActivate(it) }
        }
        // Binding must follow the findViewById calls above, since onBindMemberDetail writes into
        // those fields.
        intent?.let { intent ->
            intent.getParcelableExtra<MemberDetail>(MEMBER_DETAIL)?.let(::onBindMemberDetail)
        }

        // Without a detail there is no memberId and nothing to forward, so the screen closes.
        if (memberDetail == null) {
            showToastMessage("Member Detail not found")
            finish()
        }
    }

    private fun onClickDate() {

        // The current time serves both as the picker's starting date and as its upper bound, so no
        // future birth date can be picked.
        val c = Calendar.getInstance()
        val mDatePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                val mCal = Calendar.getInstance()
                // monthOfYear is zero-based like Calendar's, so picking 5 March 1990 arrives as
                // (1990, 2, 5) and is shown as "05-03-1990".
                mCal.set(year, monthOfYear, dayOfMonth)
                val dt = mCal.time
                val dateSelected = DateTimeUtil.getDate("dd-MM-yyyy", dt.time)
                editBirthDate.setText(dateSelected)
            },
            c.get(Calendar.YEAR),
            c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )

        mDatePickerDialog.datePicker.maxDate = c.timeInMillis
        mDatePickerDialog.show()
    }

    override fun showListDialog(viewId: Int, title: String, masterDataList: List<MasterData>) {

        // The title doubles as the fragment tag, so a dialog already open for the same field is
        // dismissed before a new one is shown.
        supportFragmentManager.findFragmentByTag(title)?.let {
            if (it is BaseDialogFragment) it.dismiss()
        }

        MasterDialogFragment.newInstance().also {
            it.title = title
            it.viewId = viewId
            it.addItems(masterDataList)
            it.masterItemSelectionListener = onMasterItemSelected
            it.show(supportFragmentManager, title)
        }
    }

    /**
     * Selections are routed by the view id passed through showListDialog; the stored tag id is
     * what gets sent, the text is only for display, and ids of other views are ignored.
     */
    private val onMasterItemSelected = object : MasterDialogFragment.IMasterItemSelectionListener {

        override fun onSpinnerDataSelected(viewId: Int, item: MasterData) {
            val valueId = item.valueId
            val value = item.value

            when (viewId) {
                editNationality.id -> {
                    editNationality.setText(value)
                    editNationality.setTag(R.id.spinner_id, valueId)
                }

                editCountry.id -> {
                    editCountry.setText(value)
                    editCountry.setTag(R.id.spinner_id, valueId)
                }
            }
        }
    }

    private fun onClickGender(view: View) {
        hideSoftInput(view)

        PopupMenu(this, view).apply {
            inflate(R.menu.menu_gender)
            setOnMenuItemClickListener { item ->
                editGender.setText(item.title.toString())
                // The tag follows the chosen title: 1 for "Male", 2 for "Female", and any other
                // title stores null.
                when (item.title) {
                    "Male" -> editGender.setTag(R.id.spinner_id, 1)
                    "Female" -> editGender.setTag(R.id.spinner_id, 2)
                    else -> editGender.setTag(R.id.spinner_id, null)
                }

                true
            }
            show()
        }
    }

    /**
     * Builds the request from the current field contents; the birth date is converted from display
     * to service format, e.g. "05-03-1990" becomes "1990-03-05".
     */
    private fun getMemberFormDetail(): MemberFormRequest =
        MemberFormRequest().apply {
            memberId = memberDetail?.id
            firstName = editFirstName.text.toString()
            lastName = editLastName.text.toString()

            dateOfBirth = DateTimeUtil.getServiceDateAsString(
                editBirthDate.text.toString(),
                "dd-MM-yyyy",
                "yyyy-MM-dd"
            )

            // Only a positive tag value is a selected gender
            ControlUtil.getSpinnerTagValue(editGender, 0).takeIf { it > 0 }?.let {
                // When the tag is 0 or less, gender keeps whatever default MemberFormRequest has.
                gender = it
            }

            email = editEmail.text.toString()
            emailConfirm = editConfirmEmail.text.toString()
            mobile = editMobileNum.text.toString()

            // Fields never picked or bound carry no tag, so the default 0 is sent.
            countryId = ControlUtil.getSpinnerTagValue(editCountry, 0)
            nationality = ControlUtil.getSpinnerTagValue(editNationality, 0)
        }

    /**
     * The failure callback only hides the progress dialog; field errors are already set by
     * validateRegistration.
     */
    private fun onClickActivate(view: View) {
        hideSoftInput(view)
        validateRegistration(
            getMemberFormDetail(), {

                // Existing members go straight on; new members need their email checked online
                // first, and offline they only get an alert.
                if (existingMember)
                    navigateToMemberProgram(it)
                else
                    if (isNetworkConnected())
                        mViewModel.validateMemberEmail(it)
                    else
                        showAlertDialog(message = getString(R.string.msg_no_connection))

            }, {
                hideProgressDialog()
            }
        )
    }

    /**
     * Passes both the untouched detail and the edited request under these two keys.
     */
    override fun navigateToMemberProgram(request: MemberFormRequest) {
        Intent(this, MemberProgramActivity::class.java).apply {
            putExtra("member_details", memberDetail)
            putExtra("member_form_details", request)
            startActivity(this)
        }
    }

    /**
     * Contract callback that marks the email field when the entered address is already registered.
     */
    override fun emailAlreadyExist() {
        tilEmail.error = getString(R.string.msg_email_already_exists)
    }

    private fun validateRegistration(
        memberFormRequest: MemberFormRequest,
        success: (request: MemberFormRequest) -> Unit,
        failure: () -> Unit
    ) {
        // Errors are cleared first so a message from an earlier attempt does not linger once
        // corrected.
        tilEmail.error = null
        tilConfirmEmail.error = null
        tilMobileNum.error = null

        // Checks stop at the first failing field, in this order: email present, email format,
        // confirmation present, confirmation exactly equal (case-sensitive), mobile number.
        if (!existingMember) {
            if (memberFormRequest.email.isNullOrEmpty()) {
                tilEmail.error = getString(R.string.err_valid_email)
                failure()
            } else if (!ValidationUtil.validateEmail(memberFormRequest.email)) {
                tilEmail.error = getString(R.string.err_invalid_email)
                failure()
            } else if (editConfirmEmail.text.toString().isEmpty()) {
                tilConfirmEmail.error = getString(R.string.error_confirm_email_empty)
                failure()
            } else if (editConfirmEmail.text.toString() != memberFormRequest.email) {
                tilConfirmEmail.error = getString(R.string.err_email_mismatch)
                failure()
            } else if (!ValidationUtil.validateMobileNumber(memberFormRequest.mobile)) {
                tilMobileNum.error = getString(R.string.err_mobile_empty)
                failure()
            } else success(memberFormRequest)
        } else {
            // With the email locked, only the mobile number can be wrong.
            if (!ValidationUtil.validateMobileNumber(memberFormRequest.mobile)) {
                tilMobileNum.error = getString(R.string.err_mobile_empty)
                failure()
            } else success(memberFormRequest)
        }

    }

    /**
     * A valid email in the detail is what marks the member as existing; an invalid or missing one
     * leaves the email fields editable.
     */
    private fun onBindMemberDetail(detail: MemberDetail) {
        memberDetail = detail
        editFirstName.setText(detail.firstName)
        editLastName.setText(detail.lastName)
        val email = detail.email
        if (ValidationUtil.validateEmail(email)) {
            existingMember = true
            editEmail.setText(email)
            editEmail.isEnabled = false
            tilConfirmEmail.visibility = View.GONE
        }

        // Reverse of the conversion in getMemberFormDetail, e.g. "1990-03-05" is shown as
        // "05-03-1990".
        editBirthDate.setText(
            DateTimeUtil.getServiceDateAsString(
                detail.dateOfBirth,
                "yyyy-MM-dd",
                "dd-MM-yyyy"
            )
        )
        editMobileNum.setText(detail.mobile)

        editCountry.setText(detail.countryText)
        // A null id is tagged 0, the same value sent when nothing is selected.
        editCountry.setTag(R.id.spinner_id, detail.countryId ?: 0)

        editGender.setText(detail.genderText)
        // A missing gender is tagged 0, so no gender is sent until one is picked from the menu.
        editGender.setTag(R.id.spinner_id, detail.gender ?: 0)


        editNationality.setText(detail.nationalityText)
        editNationality.setTag(R.id.spinner_id, detail.nationality ?: 0)
    }

    /**
     * The toolbar's home button goes through onBackPressed so the same quit confirmation appears.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            item.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }

    }

    /**
     * Leaving happens only on Yes; the dialog cannot be dismissed by touching outside or pressing
     * back, so a choice is required.
     */
    override fun onBackPressed() {
        AlertDialog.Builder(this, R.style.AlertDialogTheme)
            .setMessage(getString(R.string.msg_quit_member_activation))
            .setPositiveButton(R.string.yes) { _, _ -> super.onBackPressed() }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                show()
            }
    }
}
