/*
 * Hosts a full-screen ZXing camera scanner that returns the first decoded code to the caller as an
 * activity result. onCreate places the scanner view in the frame container and reads an optional
 * toolbar title from the launch extras. onResume starts the camera once CAMERA permission is held,
 * or else asks for it a single time, and onPause stops the camera. A denial leads either to a
 * retry dialog or to closing the screen. handleResult puts the decoded text, plus any
 * TRANSACTION_DETAIL parcel updated with that text, into a RESULT_OK intent and finishes.
 */
package com.lantavel.merchant.ui.qr

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.google.zxing.Result
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.TransactionDetail
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.PermissionUtil
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScannerActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    private var mTitle: String? = null
    private lateinit var mScannerView: ZXingScannerView
    private lateinit var frameLayout: FrameLayout
    private var permissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)
        setStatusLightMode()

        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        setUpToolbar(toolBar)
        frameLayout = findViewById(R.id.frame_container)
        mScannerView = ZXingScannerView(this)
        frameLayout.addView(mScannerView)

        // The "Scan QR Code" default applies only when extras exist without a TITLE entry; with no
        // extras mTitle stays null and the toolbar keeps its layout title.
        intent?.let {
            it.extras?.let { bundle ->
                mTitle = bundle.getString(TITLE, "Scan QR Code")
            }

        }

        if (!TextUtils.isEmpty(mTitle)) {
            findViewById<Toolbar>(R.id.toolbar).title = mTitle
        }
    }

    override fun onResume() {
        super.onResume()

        // Below Android M, permissions are granted at install time, so the scanner starts without
        // a runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                // Start the barcode scanner
                mScannerView.setResultHandler(this)
                mScannerView.startCamera()
            } else if (!permissionRequested) {
                // Asked once per screen: the outcome arrives in onRequestPermissionsResult, which
                // starts the camera on a grant or asks again from its rationale dialog.
                permissionRequested = true
                requestPermission()
            }
        } else {
            // Start the barcode scanner
            mScannerView.setResultHandler(this)
            mScannerView.startCamera()
        }
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_CAMERA_PERMISSION)
    }

    override fun onPause() {
        super.onPause()
        mScannerView.stopCamera()           // Stop camera on pause
    }

    override fun handleResult(rawResult: Result) {
        val qrCode = rawResult.text

        Log.i(TAG, "####QRCode -> $qrCode \nbarcodeFormat - ${rawResult.barcodeFormat}")
        // If you would like to resume scanning, call this method below:
        mScannerView.resumeCameraPreview(this)
        // These are the launch intent's extras; the local val intent declared below is a new,
        // empty result intent.
        val extras = intent.extras
        var transactionDetail: TransactionDetail? = extras?.getParcelable(TRANSACTION_DETAIL)
        // With no TRANSACTION_DETAIL passed, the result holds null for that key; otherwise the
        // parcel goes back with qrCode set to the scanned text.
        transactionDetail?.apply {
            this.qrCode = qrCode
        }
        val intent = Intent()
        intent.putExtra(QR_CODE, qrCode)
        intent.putExtra(TRANSACTION_DETAIL, transactionDetail)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun provideRationale(): Boolean {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
            // An empty grantResults, which occurs when the request is interrupted, is handled like
            // a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Start the barcode scanner
                mScannerView.setResultHandler(this)
                mScannerView.startCamera()
            } else {
                // This is true after an ordinary denial and false once the user has blocked
                // further prompts, so only the first case gets a retry dialog.
                if (provideRationale()) {
                    val alert = AlertDialog.Builder(this)
                            .setTitle("Permission Required")
                            .setMessage(R.string.permission_rationale)
                            .setPositiveButton(R.string.retry) { _, _ ->
                                // Note: it's possible the callback was from the callback in onRequestPermissionsResult, but
                                // no harm in requesting again
                                requestPermission()
                            }
                            .setNegativeButton(R.string.cancel) { _, _ ->
                                showToastMessage("Enable camera permission to read QR Code")
                                finish()
                            }.create()
                    // Neither back nor an outside touch dismisses the dialog, so the user must
                    // pick Retry or Cancel.
                    alert.setCancelable(false)
                    alert.setCanceledOnTouchOutside(false)
                    alert.show()
                } else {
                    showToastMessage("Enable camera permission to read QR Code")
                    // No result is set on this path, so the caller receives the default
                    // RESULT_CANCELED.
                    finish()
                }

            }
        }
    }

    companion object {

        const val TITLE = "title_key"
        const val QR_CODE = "qr_code"
        const val TRANSACTION_DETAIL = "transaction_detail"

        private const val TAG = "QRScannerActivity"
        /**
         * Checked in onRequestPermissionsResult so that results for other request codes are
         * ignored.
         */
        private const val REQUEST_CODE_CAMERA_PERMISSION = 10
    }
}
