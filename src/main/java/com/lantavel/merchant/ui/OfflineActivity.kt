/*
 * Shows an error screen whose title comes from the ERR_MESSAGE string extra, and closes when the
 * OK button is tapped.
 */
package com.lantavel.merchant.ui

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView

import com.lantavel.merchant.R
import com.lantavel.merchant.custom.CardButton
import com.lantavel.merchant.ui.base.BaseActivity

class OfflineActivity : BaseActivity() {

    private var errorMessage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The window flag and background are set before super.onCreate and setContentView. On
        // KitKat and later this makes the status bar translucent over a white window.
        val window = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        window.decorView.setBackgroundColor(Color.WHITE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline)

        // If there are no extras or no ERR_MESSAGE extra, errorMessage stays null and the title
        // shows no text.
        intent?.extras?.let {
            errorMessage = it.getString(ERR_MESSAGE, null)
        }

        findViewById<AppCompatTextView>(R.id.text_title).text = errorMessage

        findViewById<CardButton>(R.id.btn_ok).setOnClickListener { finish() }
    }

    companion object {

        const val ERR_MESSAGE = "err_message"
    }
}
