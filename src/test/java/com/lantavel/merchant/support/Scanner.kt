package com.lantavel.merchant.support

import android.Manifest
import android.app.Activity
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.lantavel.merchant.ui.qr.QRScannerActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The camera can't be had: a scan is the ZXing result handed to the scanner, as its view would. */
object Scanner {

    /**
     * Follows [caller] to the QRScannerActivity it started (camera permission granted), scans
     * [code] and hands the scanner's result back to [caller] as the system would.
     */
    fun scan(caller: Activity, code: String): QRScannerActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Screen.nextOf(caller, QRScannerActivity::class.java)
        scanner.handleResult(Result(code, null, null, BarcodeFormat.QR_CODE))
        val result = shadowOf(scanner)
        shadowOf(caller).receiveResult(scanner.intent, result.resultCode, result.resultIntent)
        return scanner
    }
}
