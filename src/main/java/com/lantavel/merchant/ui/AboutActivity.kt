/*
 * Shows the about screen, with a toolbar title, a version line, a logo chosen by dark mode and an
 * "A Product of" line whose last character is drawn as a tappable company logo. onCreate has to
 * bind textProductOf before initProductLink runs, because initProductLink writes to that lateinit
 * field. The logo image and its click handler share one character range, so tapping the image
 * opens the browser. A custom movement method stops that tap from leaving a visible selection.
 * makeUrlSpan is a regex helper that puts a link span and a colour span on matches of a phrase.
 */
package com.lantavel.merchant.ui

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Selection
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat

import com.lantavel.merchant.R
import com.lantavel.merchant.extension.isDarkMode
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.NetworkUtil
import com.lantavel.merchant.utils.VerticalImageSpan

import java.util.Locale
import java.util.regex.Pattern

class AboutActivity : BaseActivity() {

    private lateinit var textProductOf: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setStatusLightMode()
        setUpToolbar(findViewById(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.about_app)
        findViewById<AppCompatTextView>(R.id.text_version).text =
            String.format(Locale.getDefault(), "Version %s", "1.0.1")
        // This is assigned before initProductLink runs, because that method uses this lateinit
        // field and would throw if the two steps were swapped.
        textProductOf = findViewById(R.id.text_product_of)
        findViewById<AppCompatImageView>(R.id.img_logo).setImageDrawable(
            AppCompatResources.getDrawable(
                this, if (isDarkMode())
                    R.drawable.ic_qinnovation_loyalty_white
                else
                    R.drawable.ic_qinnovation_loyalty
            )
        )
        initProductLink()
    }

    /**
     * Builds the spannable for textProductOf. If the logo drawable cannot be loaded, the text is
     * shown without an image or a link.
     */
    private fun initProductLink() {
        val textSize =
            resources.getDimensionPixelSize(R.dimen.text_font_size_lg)
        // The text is 14 characters long and ends in two spaces. Index 13 is the last space, which
        // the image span below draws over, so one real space stays between "of" and the logo.
        val builder = SpannableStringBuilder("A Product of  ")
        val drawable = AppCompatResources.getDrawable(
            this,
            if (isDarkMode())
                R.drawable.ic_qinnovation_logo_white
            else
                R.drawable.ic_img_q_svg
        )
        drawable?.let {
            // The logo bounds scale with the large text size, so a 20 px font gives an image 120
            // px wide and 26 px high.
            drawable.setBounds(0, 0, (textSize * 6f).toInt(), (textSize * 1.3f).toInt())
            val image = DrawableCompat.wrap(drawable)
            image?.let { wrappedDrawable ->
                builder.setSpan(
                    VerticalImageSpan(wrappedDrawable),
                    13, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )

                // This covers the same range, 13 to 14, as the image, so a tap on the logo reaches
                // this onClick. The browser then opens 200 ms later through a handler on the
                // current thread.
                builder.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        Handler().postDelayed(
                            {
                                NetworkUtil.openChromeBrowser(this@AboutActivity, getString(R.string.q_website_url))
                            }, 200
                        )
                    }
                }, 13, 14, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }
        }
        textProductOf.setText(builder, TextView.BufferType.SPANNABLE)
        textProductOf.movementMethod =
            object : LinkMovementMethod() {
                // Clears any selection and makes the highlight fully transparent before the
                // default link handling runs, so tapping the logo leaves no coloured highlight.
                override fun onTouchEvent(widget: TextView?, buffer: Spannable, event: MotionEvent?): Boolean {
                    Selection.removeSelection(buffer)
                    widget?.highlightColor = Color.argb(0, 0, 0, 0)
                    return super.onTouchEvent(widget, buffer, event)
                }
            }
    }

    @Suppress("unused")
    private fun initSpan() {
        val urlSpan: URLSpan = object : URLSpan("https://merchant-site.example/") {
            override fun onClick(widget: View) {
                NetworkUtil.openChromeBrowser(this@AboutActivity, "https://merchant-site.example/")
            }
        }
        val hyperLink = getString(R.string.link)
        textProductOf.setText(hyperLink, TextView.BufferType.SPANNABLE)
        textProductOf.movementMethod = LinkMovementMethod.getInstance()
        makeUrlSpan(textProductOf.text as Spannable, hyperLink, urlSpan, Color.BLUE)
    }

    /**
     * Builds a case-insensitive pattern from subString that also takes one optional whitespace
     * character on each side, so a span range can include a neighbouring space. Each match is
     * logged, and a failure to set spans is logged rather than thrown.
     */
    private fun makeUrlSpan(spannable: Spannable, subString: String?, span: URLSpan, color: Int) {
        val patternWord = "(\\s?($subString)\\s?)"
        val matcher = Pattern.compile(
            patternWord,
            Pattern.CASE_INSENSITIVE
        ).matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            try {
                spannable.setSpan(span, start, end, 0)
                spannable.setSpan(ForegroundColorSpan(color), start, end, 0)
                Log.d(
                    "UrlSpan",
                    "#### Found Text ->" + spannable.subSequence(start, end)
                        .toString() + "- Start = " + start + " - End = " + end
                )
            } catch (e: Exception) {
                Log.e("UrlSpan", "FindText failed " + e.message)
            }
        }
    }
}
