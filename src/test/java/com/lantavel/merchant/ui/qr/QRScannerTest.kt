/*
 * Checks the QR scanner activity. A scan from the drawer finishes it with RESULT_OK and the code
 * as an extra. A denied camera permission shows the rationale, and resuming the activity does not
 * request the permission again.
 */
package com.lantavel.merchant.ui.qr

import android.app.Activity
import com.lantavel.merchant.R
import com.lantavel.merchant.support.AppTest
import com.lantavel.merchant.support.Scanner
import com.lantavel.merchant.support.Screen
import com.lantavel.merchant.support.Session
import com.lantavel.merchant.support.Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.Manifest
import android.content.pm.PackageManager
import org.junit.Assert.assertSame

/** J5: the scanner opened from the drawer returns the scanned code to its caller. */
class QRScannerTest : AppTest() {

    @Test
    fun aScanFinishesTheScannerWithTheCode() {
        Stub.start()
        val home = Session.login("manager", "manager123")
        Session.tapDrawerItem(home, R.id.nav_item_member_activation)
        // scan returns the scanner activity itself, whose result is read through its shadow.
        val scanner = Scanner.scan(home, "MEM-NEW-0002")
        assertEquals("Scan QR Code", Screen.title(scanner))
        assertTrue(scanner.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("MEM-NEW-0002", shadowOf(scanner).resultIntent.getStringExtra(QRScannerActivity.QR_CODE))
    }

    @Test
    fun aDenialShowsTheRationaleWithoutAskingAgainOnResume() {
        val scanner = Screen.launch(QRScannerActivity::class.java)
        val asked = shadowOf(scanner).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // Makes the package manager report that a rationale should be shown, before the denial is
        // delivered.
        shadowOf(scanner.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        Screen.controller(scanner).pause().resume()
        // Seeing the same request object as before shows that resuming did not ask again.
        assertSame(asked, shadowOf(scanner).lastRequestedPermission)
        assertEquals(scanner.getString(R.string.permission_rationale), Screen.dialogText())
    }
}
