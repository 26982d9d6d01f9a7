/*
 * Hosts the member program screens in a navigation graph and activates a member's program through
 * MemberProgramVM. The MemberFormRequest passed in the intent extras is shared by every activation
 * path; each path overwrites its payment fields before sending it. onClickProgram chooses one of
 * four outcomes for a selected program: free activation, the payment page, a blocking alert, or
 * activation backed by a paid invoice. activateMember sends the payment details taken from an
 * invoice. A successful activation sets memberActivated and shows an alert, so the next back press
 * from the program list opens the home page instead.
 */
package com.lantavel.merchant.ui.member.program

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.Invoice
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.extension.showAlertDialog
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.home.HomePageActivity
import com.lantavel.merchant.utils.Constants

class MemberProgramActivity : BaseActivity() {
    companion object {
        const val MEMBER_DETAILS = "member_details"
        /**
         * Extra key for the required MemberFormRequest; without it the activity shows a toast and
         * finishes.
         */
        const val MEMBER_FORM_DETAILS = "member_form_details"
    }

    private lateinit var appToolbar: Toolbar
    private var formContainer: FrameLayout? = null
    lateinit var navController: NavController

    private lateinit var mViewModel: MemberProgramVM
    /**
     * Shared request, mutated by each activation attempt; payment fields are reset or overwritten
     * every time, so values from an earlier attempt are not sent again.
     */
    private lateinit var memberFormRequest: MemberFormRequest
    /**
     * Set only by a successful activation, and never reset in this class.
     */
    private var memberActivated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_programs)
        setStatusLightMode()
        appToolbar = findViewById(R.id.app_toolbar)

        setUpToolbar(appToolbar)

        // The early return stops onCreate before the view model and graph are set up, so the
        // lateinit memberFormRequest is never read uninitialised here.
        intent.extras?.getParcelable<MemberFormRequest>(MEMBER_FORM_DETAILS)?.also {
            memberFormRequest = it
        } ?: run {
            showToastMessage("Something went wrong. Try again")
            finish()
            return
        }

        // The factory injects this activity and dataManager. A ViewModel can outlive a recreated
        // activity, so view is reassigned to the current instance after every get.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return MemberProgramVM(this@MemberProgramActivity, dataManager) as T
            }
        }).get(MemberProgramVM::class.java).also { it.view = this@MemberProgramActivity }

        // Both observers dismiss the progress dialog that every activation path shows first.
        mViewModel.activation.observe(this, Observer {
            hideProgressDialog()
            memberActivated = true

            // show dialog with message and refresh fragment on back
            onUpdateSuccess(it.message ?: "Your Membership have been activated")
        })

        mViewModel.activationError.observe(this, Observer {
            hideProgressDialog()
            showToast(it.errorMessage)
        })

        navController = findNavController(R.id.nav_host_fragment)

        navController.addOnDestinationChangedListener { _, navDestination, _ ->
            appToolbar.title = navDestination.label
        }

        val bundle = Bundle()
        // The start destination receives member_id, with 0 when memberId is null.
        bundle.putInt("member_id", memberFormRequest.memberId ?: 0)

        navController.setGraph(R.navigation.navigation_main, bundle)
    }

    /**
     * For example, a paid program with one pending invoice goes to payment, and two pending
     * invoices show the alert. With none pending but one paid invoice, it activates with null
     * payment fields. A null invoice list counts as zero, so it also goes to payment.
     */
    fun onClickProgram(detail: MemberProgramDetail) {
        val program = detail.program
        if (program == null) {
            showToast("Program details not found")
            return
        }

        if (program.free == true) {
            showProgressDialog()
            memberFormRequest.paymentMethod = null
            // The free path sends an amount of "0", while the paid-invoice path below sends null.
            memberFormRequest.paymentAmount = "0"
            memberFormRequest.paymentRef = null
            // A missing detail id is sent as 0.
            mViewModel.activateMember(detail.id ?: 0, memberFormRequest)
            return
        }

        // A single invoice with status 2 leads to the payment page, several block activation.
        // Otherwise invoices with status 1 activate the program without payment details.

        val pendingInvoices = detail.invoices?.count {
            it.paymentStatus == Constants.PAYMENT_STATUS_PENDING
        } ?: 0

        if (pendingInvoices != 0) {
            when(pendingInvoices) {
                1 -> navigateToPayment(detail)
                else -> showAlertDialog(message = "Cannot activate this program. There are multiple pending invoices. Please contact the admin.")
            }
            return
        }

        val paidInvoices = detail.invoices?.count {
            it.paymentStatus == Constants.PAYMENT_STATUS_PAID
        } ?: 0

        if (paidInvoices != 0) {
            showProgressDialog()
            memberFormRequest.paymentMethod = null
            memberFormRequest.paymentAmount = null
            memberFormRequest.paymentRef = null
            mViewModel.activateMember(detail.id ?: 0, memberFormRequest)
        } else {
            navigateToPayment(detail)
        }
    }

    private fun navigateToPayment(detail: MemberProgramDetail) {
        navController.navigate(
            MemberProgramFragmentDirections.actionNavigationMemberProgramsPayment(detail)
        )
    }

    /**
     * Activates using the invoice's memberProgramId instead of a detail id, with null falling back
     * to 0.
     */
    fun activateMember(invoice: Invoice) {
        memberFormRequest.paymentMethod = invoice.paymentMethod
        memberFormRequest.paymentAmount = invoice.amount
        memberFormRequest.paymentRef = invoice.paymentRef
        showProgressDialog()

        mViewModel.activateMember(invoice.memberProgramId ?: 0, memberFormRequest)
    }

    /**
     * When the alert is dismissed, the payment page is popped back to the list. Any other
     * destination has its program list fragment refreshed in place.
     */
    private fun onUpdateSuccess(message: String) {
        showAlertDialog(message = message, listener = DialogInterface.OnClickListener { dialog, which ->
            val currentDestination = navController.currentDestination
            when (currentDestination?.id) {
                R.id.navigation_payment -> onBackPressed()
                else -> getFragment(MemberProgramFragment::class.java)?.refreshFragment()
            }
        })
    }

    /**
     * Assumes the first fragment in supportFragmentManager is the NavHostFragment; any other
     * fragment there makes the cast throw. Returns the first child fragment of fragmentClass or a
     * subclass, or null.
     */
    fun <F : Fragment> AppCompatActivity.getFragment(fragmentClass: Class<F>): F? {
        val fragmentManager: FragmentManager = supportFragmentManager
        val navHostFragment: NavHostFragment = fragmentManager.fragments.first() as NavHostFragment
        val childFragmentManager: FragmentManager = navHostFragment.childFragmentManager

        return childFragmentManager.fragments.find { fragmentClass.isAssignableFrom(it.javaClass) }
                as F?
    }

    inline fun <reified T : Fragment>  FragmentManager.findFragmentByClass(): T? {
        // Matches by a reified is-check and returns the first match or null.
        return fragments.firstOrNull { it is T } as T?
    }

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    /**
     * The toolbar home button goes through onBackPressed, so it gets the same home-page redirect.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The returns inside run keep the final super call from running a second time. When the
        // list fragment is not found, control falls through to a plain back press.
        getFragment(MemberProgramFragment::class.java)?.run {
            if(memberActivated) {
                // navigate to homepage
                HomePageActivity.navigateTo(this@MemberProgramActivity)
                return
            } else {
                super.onBackPressed()
                return
            }
        }

        super.onBackPressed()
    }
}
