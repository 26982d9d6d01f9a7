/*
 * Home screen fragment that shows the merchant's name and logo and a "Powered by" line with an
 * inline logo, and offers two QR-scan actions: redeeming a reward and assigning points.
 * onViewCreated binds the views, loads the button backgrounds from assets, wires both buttons to
 * open the QR scanner for a result, builds HomeVM and observes its results. onActivityResult uses
 * the request code to send the scanned code to the reward list or the point list. Merchant data
 * comes from the host activity through IHomeCallback. onActivityCreated runs after onViewCreated,
 * so the lateinit views are already set when it fills them.
 */
package com.lantavel.merchant.ui.home.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.api.WebApiService
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.extension.isDarkMode
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.showToast
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.ui.home.IHomeCallback
import com.lantavel.merchant.ui.qr.QRScannerActivity
import com.lantavel.merchant.ui.reward.RewardListActivity
import com.lantavel.merchant.ui.transaction.add.AddTransactionActivity
import com.lantavel.merchant.ui.voucher.PointListActivity
import com.lantavel.merchant.utils.VerticalImageSpan

import java.io.InputStream

class HomeFragmentV2 : BaseFragment() {

    /**
     * Stays null if the host does not implement IHomeCallback. The drawer toggle is then skipped,
     * and the entity name is set to null.
     */
    private var iHomeCallback: IHomeCallback? = null
    /**
     * Set in onViewCreated. Reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mViewModel: HomeVM
    private lateinit var textPoweredBy: TextView
    private lateinit var imgLogo: ImageView
    private lateinit var textEntityName: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is IHomeCallback) {
            iHomeCallback = context
        }
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home_v6, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textPoweredBy = requireView().findViewById(R.id.text_powered_by)
        initProductLink()
        imgLogo = requireView().findViewById(R.id.img_logo)
        textEntityName = requireView().findViewById(R.id.text_entity_name)
        // Both backgrounds are decoded from asset files, not drawable resources. If loading fails,
        // the view keeps its layout background.
        loadBackground(requireView().findViewById(R.id.btn_redeem), "redeem.png")
        loadBackground(requireView().findViewById(R.id.btn_assign), "assign.png")

        // Both buttons open the same scanner. Only the title extra and the request code differ,
        // and onActivityResult routes on that code.
        requireView().findViewById<ConstraintLayout>(R.id.btn_redeem).setOnClickListener {
            val intent = Intent(baseActivity, QRScannerActivity::class.java).apply {
                putExtra("title_key", getString(R.string.scan_to_redeem))
            }
            startActivityForResult(intent, REQ_REWARD_CODE)
        }
        requireView().findViewById<ConstraintLayout>(R.id.btn_assign).setOnClickListener {
            val intent = Intent(baseActivity, QRScannerActivity::class.java).apply {
                putExtra("title_key", getString(R.string.scan_assign_points))
            }
            startActivityForResult(intent, REQ_ASSIGN_CODE)
        }


        iHomeCallback?.setupDrawerToggle(requireView().findViewById(R.id.app_toolbar))
        // A factory is needed because HomeVM takes constructor arguments. create ignores aClass
        // and always builds HomeVM, so the cast holds only for HomeVM. baseActivity!! throws if
        // the fragment is not hosted by a base activity. The ViewModel outlives configuration
        // changes and the factory runs only when none exists yet, so the trailing also points view
        // at the current activity each time.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return HomeVM(baseActivity!!, dataManager) as T
            }
        }).get(HomeVM::class.java).also { it.view = baseActivity!! }


        // Observers are tied to viewLifecycleOwner, so they are removed when the view is
        // destroyed. Each one hides the progress dialog before it acts.
        mViewModel.trDetails.observe(viewLifecycleOwner, Observer {
            baseActivity?.hideProgressDialog()
            navigateToAddTransaction(it)
        })
        mViewModel.error.observe(viewLifecycleOwner, Observer {
            baseActivity?.hideProgressDialog()
            baseActivity?.showInfoDialog(it.errorMessage)
        })
    }

    /**
     * If open throws, ims stays null. The finally block then closes only a stream that was
     * actually opened, on success or on a decode failure.
     */
    private fun loadBackground(view: View, assetFileName: String) {
        var ims: InputStream? = null
        try {
            ims = view.context.assets.open(assetFileName)
            val background = Drawable.createFromStream(ims, null)
            view.background = background
        } catch (ex: Exception) {
            Log.d("Load", "####${ex.printStackTrace()}")
            ex.printStackTrace()
        } finally {
            ims?.close()
        }
    }

    /**
     * Runs after onViewCreated, so imgLogo and textEntityName are already set. The logo path goes
     * through WebApiService.makeUrl and is loaded center-cropped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val merchantDetail = iHomeCallback?.getMerchantDetail()
        textEntityName.text = merchantDetail?.entity?.name
        val uri = WebApiService.makeUrl(merchantDetail?.entity?.logo)
        val options = RequestOptions().centerCrop()
        imgLogo.onBindThumbnailImage(
            uri,
            options
        )
    }

    private fun navigateToAddTransaction(transactionDetail: TransactionDetail) {
        baseActivity?.hideProgressDialog()
        val intent = Intent(baseActivity, AddTransactionActivity::class.java)
        // This putExtra overload compiles only if TransactionDetail is Parcelable or Serializable.
        intent.putExtra("transaction_detail", transactionDetail)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("AR", "####RequestCode = [${requestCode}], ResultCode = [${resultCode}], data = [${data}]")
        // Cancelled results and unknown request codes are ignored. A null data shows a toast. A
        // missing or empty qr_code does nothing.
        when (requestCode) {
            REQ_REWARD_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) baseActivity?.showToast("Invalid QR code")
                    else {
                        val qrCode = data.getStringExtra("qr_code")
                        qrCode?.takeIf { it.isNotEmpty() }?.let {
                            // Handler() binds to the main looper here, so the activity starts 100
                            // ms after this callback returns.
                            Handler().postDelayed({
                                val intent = Intent(context, RewardListActivity::class.java)
                                intent.putExtra("qr_code", it)
                                startActivity(intent)
                            }, 100)
                        }
                    }
                }
            }
            REQ_ASSIGN_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) baseActivity?.showToast("Invalid QR code")
                    else {
                        val qrCode = data.getStringExtra("qr_code")
                        qrCode?.takeIf { it.isNotEmpty() }?.let {
                            Handler().postDelayed({
                                val intent = Intent(context, PointListActivity::class.java)
                                intent.putExtra("qr_code", it)
                                startActivity(intent)
                            }, 100)
                        }
                    }
                }
            }
        }
    }

    /**
     * "Powered by  " has 12 characters, indices 0 to 11. Index 11, the second trailing space, is
     * replaced by the logo. The logo is sized from the large text dimension. For example, textSize
     * 40 px gives bounds of 277 by 44 px (40*7*0.99=277.2 and 40*1.1=44). Dark mode picks the
     * white logo variant.
     */
    private fun initProductLink() {
        val textSize = resources.getDimensionPixelSize(R.dimen.text_font_size_lg)
        val poweredByText = "Powered by  "
        val sb = SpannableStringBuilder(poweredByText)
        val vectorDrawableCompat =
            AppCompatResources.getDrawable(
                requireContext(),
                if (context?.isDarkMode() == true) R.drawable.ic_qinnovation_loyalty_white
                else R.drawable.ic_qinnovation_loyalty
            )
        vectorDrawableCompat?.apply {
            setBounds(0, 0, (textSize * 7 * 0.99F).toInt(), (textSize * 1.1F).toInt())
            DrawableCompat.wrap(this)?.also { wrap ->
                // the logo image takes the place of the last trailing space
                val span = VerticalImageSpan(wrap)
                // The range 11 to 12 covers exactly the final character. Changing poweredByText
                // means moving these indices with it.
                sb.setSpan(span, 11, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        textPoweredBy.setText(sb, TextView.BufferType.SPANNABLE)
    }

    /**
     * These two codes tell onActivityResult which scan returned, so they must stay distinct.
     */
    companion object {
        fun newInstance() = HomeFragmentV2()
        const val REQ_REWARD_CODE: Int = 11
        const val REQ_ASSIGN_CODE: Int = 12
    }
}
