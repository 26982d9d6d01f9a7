/*
 * Runs the merchant home screen: a navigation drawer with a profile header, menu and footer, a
 * home fragment, and a member QR flow. onCreate looks up the views and then calls handleIntent,
 * which registers LiveData observers on HomeVM before asking it for the merchant profile. Each
 * profile emission rebuilds the menu, fills the header, stores the profile in mBranchDetail and
 * swaps in a fresh HomeFragmentV2. The member activation item opens the QR scanner; its result
 * goes to HomeVM.validateMembershipCode, and membershipValidationResult, an override of the view
 * contract, chooses which member screen to open.
 */
package com.lantavel.merchant.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.NavigationDetail
import com.lantavel.merchant.dao.model.member.MemberDetail
import com.lantavel.merchant.dao.model.member.MemberFormRequest
import com.lantavel.merchant.dao.model.user.MerchantDetail
import com.lantavel.merchant.extension.isDarkMode
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.AboutActivity
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.benefits.MyEntityBenefitsActivity
import com.lantavel.merchant.ui.home.adapter.NavMenuAdapter
import com.lantavel.merchant.ui.home.fragment.HomeFragmentV2
import com.lantavel.merchant.ui.log.TransactionLogV2Activity
import com.lantavel.merchant.ui.member.form.MemberFormActivity
import com.lantavel.merchant.ui.member.program.MemberProgramActivity
import com.lantavel.merchant.ui.qr.QRScannerActivity
import com.lantavel.merchant.utils.DimensionUtil
import com.lantavel.merchant.utils.NetworkUtil
import com.lantavel.merchant.utils.VerticalImageSpan
import com.makeramen.roundedimageview.RoundedImageView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale

/**
 * Serves as both the IHomeCallback and the HomeContract.View; the ViewModel's view field is
 * pointed at this activity in onCreate.
 */
class HomePageActivity : BaseActivity(), IHomeCallback, HomeContract.View {

    /**
     * Stays null until setupDrawerToggle runs, so onPostCreate skips syncState when no toolbar has
     * been set up.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    private lateinit var mDrawerLayout: DrawerLayout
    private lateinit var mDrawerView: View
    private lateinit var mNavProfileView: ViewGroup
    private lateinit var rvNavigation: RecyclerView
    private lateinit var navMenuAdapter: NavMenuAdapter
    private lateinit var mViewModel: HomeVM

    /**
     * Set by the first back press and reset by a callback posted 2000 ms later; onBackPressed only
     * exits while it is true.
     */
    private var exit: Boolean = false

    private lateinit var mImgUser: AppCompatImageView
    private lateinit var mImgLogo: ImageView
    private lateinit var textEntity: TextView
    /**
     * Assigned only in the merchantDetail observer; reading it before then throws, which is why
     * getMerchantDetail checks isInitialized.
     */
    private lateinit var mBranchDetail: MerchantDetail

    private val compositeDisposable = CompositeDisposable()

    override fun getMerchantDetail(): MerchantDetail? {
        // Null until the profile arrives, e.g. for the home fragment restored after a rotation.
        return if (::mBranchDetail.isInitialized) mBranchDetail else null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setStatusLightMode()

        // The factory runs only when the store has no HomeVM yet, so after a rotation the kept
        // HomeVM still holds the activity passed at its creation, while also re-points its view to
        // the new one. The unchecked cast holds because only HomeVM is requested.
        mViewModel = ViewModelProviders.of(this, object :
            ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return HomeVM(this@HomePageActivity, dataManager) as T
            }
        }).get(HomeVM::class.java).also { it.view = this@HomePageActivity }

        val imgLogo: RoundedImageView = findViewById(R.id.img_logo)

        // The cast assumes the logo sits inside a LinearLayout; any other parent throws
        // ClassCastException. The top margin is set to the status bar height.
        val params = imgLogo.layoutParams as LinearLayout.LayoutParams
        params.topMargin = DimensionUtil.getStatusBarHeight(imgLogo.context)

        imgLogo.layoutParams = params
        mImgLogo = imgLogo

        textEntity = findViewById(R.id.text_entity)

        mDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerView = findViewById(R.id.drawer_view)
        mNavProfileView = findViewById(R.id.nav_profile_view)

        mImgUser = findViewById(R.id.img_user)

        navMenuAdapter = NavMenuAdapter(this, mSideMenuClickListener)

        // The RecyclerView is configured and kept in rvNavigation in the same block; the menu
        // stays empty until the first profile arrives.
        findViewById<RecyclerView>(R.id.rv_navigation).apply {
            layoutManager = LinearLayoutManager(this@HomePageActivity)
            adapter = navMenuAdapter
            rvNavigation = this
        }

        initSideFooter()

        // Must run after the view lookups above, because the observers it registers write to
        // mImgLogo, textEntity, mNavProfileView and mImgUser.
        handleIntent()
    }

    private fun initSideFooter() {
        val appLogo: AppCompatImageView = findViewById(R.id.img_product_logo)
        // Picks the white logo variant in dark mode so it stays visible on a dark background.
        val logoId: Int = if (this.isDarkMode()) R.drawable.ic_qinnovation_loyalty_white
            else R.drawable.ic_qinnovation_loyalty
        appLogo.setImageDrawable(AppCompatResources.getDrawable(this, logoId))

        initProductLink()

        findViewById<AppCompatTextView>(R.id.text_version).apply {
            text = String.format(Locale.getDefault(), "Version %s", "1.0.1")
        }
    }

    private fun initProductLink() {
        val txtProductOf: AppCompatTextView = findViewById(R.id.text_product_of)
        val textSize: Int = this.resources.getDimensionPixelSize(R.dimen.text_font_size_sm)
        // The text has 14 characters; the second trailing space, at index 13, is the placeholder
        // that the spans below cover as range 13 to 14.
        val spannable = SpannableStringBuilder("A Product of  ")

        val productLogoId: Int = if (this.isDarkMode()) R.drawable.ic_qinnovation_logo_white
            else R.drawable.ic_img_q_svg

        val drawable: Drawable? = AppCompatResources.getDrawable(this, productLogoId)

        drawable?.let {
            // Sizes the logo from the small font size: with a text size of 36 px the bounds are
            // 216 by 46 px, since 36 × 1.3 = 46.8 is truncated by toInt.
            drawable.setBounds(0, 0, (textSize * 6.0f).toInt(), (textSize * 1.3f).toInt())

            DrawableCompat.wrap(drawable)?.let { wrapped ->
                // The trailing placeholder character is replaced by the clickable product logo
                val verticalSpan = VerticalImageSpan(wrapped)
                spannable.setSpan(verticalSpan, 13, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                // The click span covers the same character as the image, so tapping the logo opens
                // the product website after a 200 ms delay.
                spannable.setSpan(object : ClickableSpan() {
                    override fun onClick(view: View) {
                        Handler().postDelayed(
                            { NetworkUtil.openChromeBrowser(this@HomePageActivity,
                            getString(R.string.q_website_url)) },
                            200)
                    }
                }, 13, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }

        txtProductOf.setText(spannable, TextView.BufferType.SPANNABLE)
        // LinkMovementMethod is what delivers taps to ClickableSpan. The override clears the
        // selection and makes the highlight transparent so the tapped logo is not tinted.
        txtProductOf.movementMethod = object : LinkMovementMethod() {
            override fun onTouchEvent(widget: TextView?, buffer: Spannable, event: MotionEvent): Boolean {
                Selection.removeSelection(buffer)
                widget?.highlightColor = Color.argb(0, 0, 0, 0)
                return super.onTouchEvent(widget, buffer, event)
            }
        }
    }

    /**
     * Builds the drawer items from the profile's permission: only permission 1 adds member
     * activation at the top, giving five items instead of four. It runs on every profile emission.
     */
    internal fun populateNavigationMenus(permission: Int) {
        val navigationList: MutableList<NavigationDetail> = mutableListOf()

        if (permission == 1) {
            val title: String = this@HomePageActivity.getString(R.string.member_activation)
            navigationList.add(NavigationDetail(R.id.nav_item_member_activation, title, R.drawable.ic_person_add_outline_24dp))
        }

        val menuBenefits: String = this@HomePageActivity.getString(R.string.nav_menu_benefits)
        navigationList.add(NavigationDetail(R.id.nav_item_benefits, menuBenefits, R.drawable.ic_local_offer_outline_24dp))

        val menuTransactionLog: String = this@HomePageActivity.getString(R.string.transaction_log)
        navigationList.add(NavigationDetail(R.id.nav_item_transaction_log, menuTransactionLog, R.drawable.ic_history_white_24dp_svg))

        val menuAbout: String = this@HomePageActivity.getString(R.string.about_app)
        navigationList.add(NavigationDetail(R.id.nav_item_about, menuAbout, R.drawable.ic_loyalty_24dp))

        val menuSignOut: String = this@HomePageActivity.getString(R.string.nav_menu_sign_out)
        navigationList.add(NavigationDetail(R.id.nav_item_sign_out, menuSignOut, R.drawable.ic_log_out))

        navMenuAdapter.addItems(navigationList)
    }

    override fun membershipValidationResult(qrCode: String, detail: MemberDetail, success: Boolean) {

        // Counts only programs whose status is exactly false; a null anywhere in
        // memberPrograms?.data makes the count null. For example, three programs all true give 0
        // and one false gives 1.
        val inactiveCount: Int? = detail.memberPrograms?.data?.filter { it.status == false }?.size

        // A null count means the program list is missing, so only an error toast is shown.
        if (inactiveCount != null) {
            // An active profile, profileStatus 2 with no inactive programs, goes to
            // MemberProgramActivity with a prefilled form. Anything else goes to
            // MemberFormActivity with the scanned code.
            if (detail.profileStatus != null &&  detail.profileStatus!!.toInt() == 2 && inactiveCount == 0) {
                // The value already exists when just is called, so subscribeOn does not move any
                // work off the main thread, and observeOn runs the map and the subscriber on the
                // main thread.
                Observable.just(detail)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map {
                        val formRequest = MemberFormRequest()
                        formRequest.memberId = it.id
                        formRequest.firstName = it.firstName
                        formRequest.lastName = it.lastName
                        formRequest.dateOfBirth = it.dateOfBirth
                        formRequest.gender = it.gender
                        formRequest.email   =it.email
                        // The confirmation email is filled from the same address, so the two
                        // fields always match.
                        formRequest.emailConfirm = it.email
                        formRequest.mobile = it.mobile
                        formRequest.countryId = it.countryId
                        formRequest.nationality = it.nationality
                        formRequest
                    }
                    .subscribe({ form ->
                        hideProgressDialog()

                        val intent = Intent(this@HomePageActivity, MemberProgramActivity::class.java)
                        intent.putExtra("member_details", detail)
                        intent.putExtra("member_form_details", form)
                        startActivity(intent)
                    }, {
                        hideProgressDialog()
                        this@HomePageActivity.showToast("Something went wrong. Try again")
                    }).also {
                        // Kept in compositeDisposable so the subscription ends when this activity
                        // is destroyed.
                        compositeDisposable.add(it)
                    }
            }
            else
            {
                val intent = Intent(this, MemberFormActivity::class.java)
                intent.putExtra("qr_code", qrCode)
                intent.putExtra("member_detail", detail)
                startActivity(intent)
            }
        }
        else
        {
            this@HomePageActivity.showToast("Something went wrong. Try again")
        }
    }

    /**
     * Dispatches on the clicked view's id, compared with the ids given to NavigationDetail in
     * populateNavigationMenus; an unmatched id only closes the drawer.
     */
    private val mSideMenuClickListener = object : OnRecyclerViewClickListener<NavigationDetail> {
        override fun onItemViewClick(
            obj: NavigationDetail,
            holder: RecyclerView.ViewHolder,
            view: View,
            position: Int
        ) {
            when (view.id) {
                R.id.nav_item_transaction_log -> {
                    Handler().postDelayed({ navigateTo(TransactionLogV2Activity::class.java)}, 300)

                }
                R.id.nav_item_benefits -> navigateTo(MyEntityBenefitsActivity::class.java)

                R.id.nav_item_sign_out -> {

                    // The dialog cannot be dismissed by back or an outside touch, so only Yes,
                    // which calls forceLogOut(null), or Cancel closes it.
                    val dialog = AlertDialog.Builder(this@HomePageActivity)
                        .setTitle(R.string.sign_out)
                        .setMessage(R.string.msg_sign_out)
                        .setPositiveButton(R.string.yes) { _, _ ->
                            forceLogOut(null)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .create()
                        dialog.setCancelable(false)
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                }

                R.id.nav_item_about -> navigateTo(AboutActivity::class.java)

                R.id.nav_item_member_activation -> {
                    val memberIntent = Intent(this@HomePageActivity, QRScannerActivity::class.java)
                    memberIntent.putExtra("title_key", "Scan QR Code")
                    // The scan result comes back to onActivityResult under REQ_MEMBER_CODE.
                    startActivityForResult(memberIntent, REQ_MEMBER_CODE)
                }
            }

            // Runs for every item, so the drawer also closes while the sign-out dialog or the next
            // screen opens.
            mDrawerLayout.closeDrawer(mDrawerView)
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls return the newest one.
        setIntent(intent)
        // The observers from onCreate stay registered, so only the profile is fetched again.
        mViewModel.fetchMerchantProfile()
    }

    private fun handleIntent() {
        // Both observers are bound to this activity's lifecycle, so they deliver only while it is
        // at least started and are removed when it is destroyed.
        mViewModel.error.observe(this, Observer { error ->
            showToast(error.errorMessage)
        })

        mViewModel.merchantDetail.observe(this, Observer { branchDetail ->
            populateNavigationMenus(branchDetail.permission ?: 0)

            Handler().postDelayed(
                {
                    // Reads mBranchDetail through getMerchantDetail; this runs after the
                    // assignment below because of the delay.
                    mImgLogo.onBindThumbnailImage(
                        WebApiService.makeUrl(getMerchantDetail()?.entity?.logo),
                        RequestOptions().error(R.drawable.img_error_drawable)
                    )
                },
                200)

            // The header and username are set straight from the emitted value, but mBranchDetail
            // is assigned only afterwards.
            textEntity.text = branchDetail.entity?.name
            mNavProfileView.visibility = View.VISIBLE
            mBranchDetail = branchDetail

            mNavProfileView.findViewById<AppCompatTextView>(R.id.text_username).apply {
                text = branchDetail.username
            }

            supportFragmentManager.apply {
                beginTransaction().apply {
                    replace(R.id.fragment_container, HomeFragmentV2.newInstance(), "Home")
                    // commitAllowingStateLoss lets the replacement go through even after
                    // onSaveInstanceState, at the cost of the transaction being lost if the state
                    // is restored. A new HomeFragmentV2 tagged "Home" replaces the old one on each
                    // emission.
                    commitAllowingStateLoss()
                }
            }

            // Loads the drawer avatar from the same entity logo after 1000 ms, center-cropped,
            // using the captured branchDetail and not mBranchDetail.
            Handler().postDelayed(
                {
                    mImgUser.onBindThumbnailImage(
                        WebApiService.makeUrl(branchDetail.entity?.logo),
                        RequestOptions().error(R.drawable.img_error_drawable).centerCrop())
                },
                1000)

        })

        // Called only after both observers are registered.
        mViewModel.fetchMerchantProfile()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every stored subscription, so a pending member-program navigation does
        // not start after destruction.
        compositeDisposable.clear()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the toggle icon with the drawer state restored after recreation.
        mDrawerToggle?.syncState()
    }

    /**
     * The same titleResId serves as the toolbar title and as both the open and close descriptions
     * of the toggle. The toggle listens on drawer_layout, the same view as mDrawerLayout.
     */
    override fun setupDrawerToggle(toolbar: Toolbar, titleResId: Int) {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowHomeEnabled(false)
        toolbar.setTitle(titleResId)
        val drawerToggle: ActionBarDrawerToggle = object : ActionBarDrawerToggle(
            this, findViewById(R.id.drawer_layout),
            toolbar, titleResId, titleResId
        ) {}

        mDrawerLayout.addDrawerListener(drawerToggle)
        // Syncing here shows the correct icon right away instead of waiting for onPostCreate.
        drawerToggle.syncState()
        mDrawerToggle = drawerToggle
    }

    override fun onBackPressed() {
        when {
            // An open drawer takes priority: back closes it and never starts the exit countdown.
            mDrawerLayout.isDrawerOpen(mDrawerView) -> mDrawerLayout.closeDrawer(mDrawerView, true)
            exit -> {
                super.onBackPressed()
                finish()
            }
            else -> {
                // A second back press within two seconds exits
                Handler().postDelayed({ exit = false }, 2000)
                showToastMessage("Press back again to exit", Toast.LENGTH_SHORT)
                exit = true
            }
        }
    }

    companion object {
        /**
         * Request code that links the scanner launched from the member activation item to
         * onActivityResult.
         */
        const val REQ_MEMBER_CODE = 10

        /**
         * The context must be an Activity, since it is cast and finished after the start; the
         * flags clear the task so the new home screen becomes its only activity.
         */
        @JvmStatic
        fun navigateTo(context: Context) {
            val intent = Intent(context, HomePageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
            (context as Activity).finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQ_MEMBER_CODE && resultCode == Activity.RESULT_OK) {
            // A successful result with no data counts as an invalid code and shows a toast.
            if (data == null) {
                showToastMessage("Invalid QR code")
                return
            }

            val qrCode = data.getStringExtra("qr_code")
            // A null or empty code is ignored without a message; a valid one is sent for
            // validation after 200 ms.
            if (!qrCode.isNullOrEmpty()) {
                Handler().postDelayed({ mViewModel.validateMembershipCode(qrCode) }, 200)
            }
        }
    }
}
