/*
 * Helpers for theme-aware colours, drawable tinting and partly styled text. The colour functions
 * either do arithmetic on packed ARGB ints or resolve a colour from the current theme, falling
 * back to a grey resource. The span functions build SpannableString objects that colour, bold,
 * underline or link part of a string. They find that part either by case-insensitive substring
 * search or by a regex built from the target text. getURLSpan and makeUrlSpan copy only the url
 * from the URLSpan they receive, while getTCSpan attaches the passed URLSpan itself.
 */
package com.lantavel.merchant.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lantavel.merchant.R
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic

object ColorUtil {
    private val TAG = ColorUtil::class.java.simpleName

    @JvmStatic
    fun isDarkMode(context: Context): Boolean {
        // Masking uiMode with UI_MODE_NIGHT_MASK compares only the night bits, so an undefined
        // night mode counts as not dark.
        return context.resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    @JvmStatic
    fun applyDrawableColor(mContext: Context, drawable: Drawable, alpha: Int, color: Int): Drawable? {
        var gradientDrawable: GradientDrawable? = null
        if (drawable is GradientDrawable) {
            gradientDrawable = drawable.mutate() as GradientDrawable
            gradientDrawable.run {
                // An alpha of 0 or below leaves the drawable's current alpha unchanged.
                if (alpha > 0) setAlpha(alpha)
                setColor(ContextCompat.getColor(mContext,color))
            }
        }
        return gradientDrawable
    }

    @JvmStatic
    fun getAttributeColor(context: Context, attributeId: Int): Int {
        val typedValue = TypedValue()
        val theme = context.theme
        theme.resolveAttribute(attributeId, typedValue, true)
        val colorRes = typedValue.resourceId

        var color: Int
        try {
            color = ContextCompat.getColor(context, colorRes)
        } catch (e: Resources.NotFoundException) {
            Log.e(TAG, "Not found color resource by id: $colorRes")
            color = ContextCompat.getColor(context, R.color.md_grey_800)
        }

        return color
    }

    @Deprecated("")
    @JvmStatic
    private fun stripUnderlines(textView: TextView) {
        val s = SpannableString(textView.text)
        var spans: Array<URLSpan>

        spans = s.getSpans(0, s.length, URLSpan::class.java)

        for (span in spans) {
            val start = s.getSpanStart(span)
            val end = s.getSpanEnd(span)
            s.removeSpan(span)
            s.setSpan(span, start, end, 0)
        }
        textView.text = s
    }

    @JvmStatic
    fun adjustAlpha(color: Int, factor: Float): Int {
        val alpha = Math.round(Color.alpha(color) * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    @JvmStatic
    fun manipulateColor(color: Int, factor: Float = 0.8f): Int {
        val a: Int = Color.alpha(color)
        val r = Math.round(Color.red(color) * factor)
        val g = Math.round(Color.green(color) * factor)
        val b = Math.round(Color.blue(color) * factor)
        return Color.argb(
            a,
            Math.min(r, 255),
            Math.min(g, 255),
            Math.min(b, 255)
        )
    }

    @JvmStatic
    fun darkColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        hsv[2] *= 0.8f
        return Color.HSVToColor(hsv)
    }

    @JvmStatic
    fun getUnderLineSpan(text: String?): Spannable {
        // Null or empty text returns an empty SpannableString; otherwise the whole text, from 0 to
        // text.length, carries the underline.
        if (text.isNullOrEmpty()) {
            return SpannableString("")
        } else {
            val txtpaint = TextPaint(Paint())
            txtpaint.baselineShift = 5
            val titlespan = UnderlineSpan()
            titlespan.updateDrawState(txtpaint)
            val span = SpannableString(text)
            span.setSpan(titlespan, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            return span
        }
    }

    /**
     * resId must be a format string that takes content as its argument; the inserted content is
     * then highlighted in colorPrimary.
     */
    fun getSpanText(context: Context, resId: Int, content: String): SpannableString {
        val fullContent = context.getString(resId, content)
        return getSpanText(fullContent, content, ContextCompat.getColor(context, R.color.colorPrimary))
    }

    fun getSpanText(context: Context, fullContent: String, content: String): SpannableString {
        return getSpanText(fullContent, content, ContextCompat.getColor(context, R.color.colorPrimary))
    }

    /**
     * Colours only the first case-insensitive occurrence. For "Open Orders" and "orders", indexOf
     * gives 5 and end is 11. If content is absent, the plain text is returned. Empty content
     * matches at 0 with zero length; setSpan rejects a zero-length EXCLUSIVE_EXCLUSIVE span, and
     * the catch then returns the plain text.
     */
    fun getSpanText(fullContent: String, content: String, color: Int): SpannableString {
        try {
            if (fullContent.lowercase(Locale.getDefault()).contains(content.lowercase(Locale.getDefault()))) {
                val foreSpan = ForegroundColorSpan(color)
                val start = fullContent.lowercase(Locale.getDefault()).indexOf(content.lowercase(Locale.getDefault()))
                val end = start + content.length
                val span = SpannableString(fullContent)
                span.setSpan(foreSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return span
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(fullContent)
    }

    /**
     * Same search and fallbacks as getSpanText, but applies bold style instead of a colour.
     */
    fun getBoldSpanText(fullContent: String, content: String): SpannableString {
        try {
            if (fullContent.lowercase(Locale.getDefault()).contains(content.lowercase(Locale.getDefault()))) {
                val foreSpan = StyleSpan(Typeface.BOLD)
                val start = fullContent.lowercase(Locale.getDefault()).indexOf(content.lowercase(Locale.getDefault()))
                val end = start + content.length
                val span = SpannableString(fullContent)
                span.setSpan(foreSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                return span
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return SpannableString(fullContent)
    }

    fun getURLSpan(fullContent: String, content: String, urlSpan: URLSpan, color: Int): SpannableString {
        // content enters the regex unquoted, so any regex characters in it act as syntax. The
        // optional \\s? on each side lets a match include one adjacent whitespace. For example,
        // "read terms now" with "terms" matches " terms " from 4 to 11, and the link and colour
        // cover those spaces too.
        val matchString = "(\\s?($content)\\s?)"
        val pattern = Pattern.compile(matchString, Pattern.CASE_INSENSITIVE)

        val matcher: Matcher = pattern.matcher(fullContent)
        val spannable = SpannableString(fullContent)
        if (matcher != null) {
            while (matcher.find()) {
                val start: Int = matcher.start()
                val end: Int = matcher.end()
                try {
                    // Each match gets a new URLSpan built from the given span's url, so one
                    // template span can serve any number of matches.
                    spannable.setSpan(
                        URLSpan(urlSpan.url),
                        start,
                        end,
                        0
                    )
                    spannable.setSpan(ForegroundColorSpan(color), start, end,
                        0)
                    val foundSpan: String = fullContent.substring(start, end)
                    Log.d("UrlSpan", "#### Found Text ->$foundSpan- Start = $start - End = $end")

                } catch (e: Exception) {
                    // A failure on one match is logged, and the loop goes on to the next match.
                    Log.e("UrlSpan", "FindText failed ${e.message}")
                }
            }
        }
        return spannable
    }

    /**
     * Works in place on a caller-owned Spannable instead of returning a new one. The link starts
     * one character after the match start, while the colour covers the whole match. For example, a
     * match " terms " at 4 to 11 is linked from 5 to 11.
     */
    fun makeUrlSpan(spannable: Spannable, content: String, urlSpan: URLSpan, color: Int) {
        val matchString = "(\\s?($content)\\s?)"
        val pattern = Pattern.compile(matchString, Pattern.CASE_INSENSITIVE)
        val matcher: Matcher = pattern.matcher(spannable)
        if (matcher != null) {
            while (matcher.find()) {
                val start: Int = matcher.start()
                val end: Int = matcher.end()
                try {
                    spannable.setSpan(
                        URLSpan(urlSpan.url),
                        start + 1,
                        end,
                        0
                    )
                    spannable.setSpan(ForegroundColorSpan(color), start, end,
                        0)
                    val foundSpan: String = spannable.subSequence(start, end).toString()
                    Log.d("UrlSpan", "#### Found Text ->$foundSpan- Start = $start - End = $end")

                } catch (e: Exception) {
                    Log.e("UrlSpan", "FindText failed ${e.message}")
                }
            }
        }
    }

    /**
     * Builds "<content> See T&C" and puts the link, colour and underline over "T&C". The +1 skips
     * the space after "See". For content "Offer", the prefix "Offer See" has length 9, so start is
     * 10, and "Offer See T&C" has length 13, so the spans cover 10 to 13.
     */
    fun getTCSpan(
        content: String,
        color: Int,
        urlSpan: URLSpan
    ): SpannableString {
        val prefix = "$content See"
        val start = prefix.length + 1
        val suffix = "$prefix T&C"
        val end: Int = suffix.length
        val txtpaint = TextPaint(Paint())
        txtpaint.baselineShift = 5
        val titlespan = UnderlineSpan()
        titlespan.updateDrawState(txtpaint)
        val span = SpannableString(suffix)
        // The urlSpan object passed in is attached directly rather than copied, unlike in
        // getURLSpan and makeUrlSpan.
        span.setSpan(
            urlSpan,
            start, end, 0
        )
        span.setSpan(
            ForegroundColorSpan(color), start, end,
            0
        )
        span.setSpan(
            titlespan, start, end,
            0
        )
        return span
    }
}
