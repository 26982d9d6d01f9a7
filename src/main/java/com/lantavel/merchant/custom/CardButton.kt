/*
 * Card-shaped button view that inflates a layout holding one text label into the card, and adds a
 * selectable-background foreground on API 23 and later. Colors come from XML attributes when there
 * are any. The background comes from int_bgColor and falls back to the theme accent. The text and
 * stroke colors are used only when given as resource references, and are white otherwise. In
 * stroke mode the card gets a white shape built from the stroke color. Otherwise the card
 * background is a state list with a separate disabled color. After construction, setBgColor and
 * updateCardBackgroundColor repaint the background.
 */
package com.lantavel.merchant.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.lantavel.merchant.R
import com.lantavel.merchant.helper.StateDrawableBuilder
import com.lantavel.merchant.utils.ColorUtil
import com.lantavel.merchant.utils.DrawableUtil

class CardButton : CardView
{

    // This placeholder is replaced in the constructor by the label found in the inflated layout.
    // setText writes to whichever instance is current.
    private var textView: AppCompatTextView = AppCompatTextView(context)
    private var mText: String? = null
    private val accentColor: Int
    private var mStrokeEnabled: Boolean = false
    private var mStrokeColor: Int = Color.WHITE
    private var textColor: Int = Color.WHITE
    private var mBgColor: Int = Color.BLACK

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )
    {
        // Resolved from the theme's colorAccent. It becomes the background when no int_bgColor
        // attribute is given.
        accentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)
        isEnabled = true

        // View.setForeground exists only from API 23, so older devices get no foreground drawable
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            foreground = DrawableUtil.getAttributeDrawable(
                context,
                android.R.attr.selectableItemBackground
            )
        }

        // Inflating with this as the root attaches the layout to the card and returns the card, so
        // android.R.id.text1 is searched among the card's new children.
        textView =
            View.inflate(context, R.layout.sample_button_text_view_1, this)
                .findViewById<View>(android.R.id.text1) as AppCompatTextView
        textView.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(
                    Color.WHITE,
                    ContextCompat.getColor(context, R.color.md_grey_200)
                )
            )
        )

        if (attrs != null)
        {
            val arr =
                context.obtainStyledAttributes(attrs, R.styleable.CardButton)

            mText = arr.getString(R.styleable.CardButton_android_text)
            mStrokeEnabled =
                arr.getBoolean(R.styleable.CardButton_strokeEnabled, false)
            // getResourceId returns the -1 default unless the attribute is a resource reference.
            // So "@color/x" yields x, while a literal "#FF0000" fails the > 0 test and gives
            // white.
            mStrokeColor = if (arr.getResourceId(
                    R.styleable.CardButton_int_strokeColor,
                    -1
                )
                > 0
            )
                arr.getColor(R.styleable.CardButton_int_strokeColor, -1)
            else
                Color.WHITE
            // The same reference-only rule applies here as for the stroke color.
            textColor = if (arr.getResourceId(
                    R.styleable.CardButton_android_textColor,
                    -1
                )
                > 0
            )
                arr.getColor(R.styleable.CardButton_android_textColor, -1)
            else
                Color.WHITE
            // Unlike the two colors above, this accepts literal values as well, and falls back to
            // the accent color.
            mBgColor = arr.getColor(R.styleable.CardButton_int_bgColor, accentColor)

            arr.recycle()
        }
        else
        {
            mBgColor = accentColor
        }

        textView.setTextColor(textColor)
        // Runs after the attributes are read, so the XML text reaches the label.
        setText(mText)

        if (!mStrokeEnabled)
        {
            // The empty state set matches any state, so it must come after state_enabled. The
            // first matching entry in the list decides the color.
            setCardBackgroundColor(
                ColorStateList(
                    arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                    intArrayOf(
                        mBgColor,
                        ContextCompat.getColor(context, R.color.md_green_200)
                    )
                )
            )
        }
        else
        {
            // In stroke mode the plain card color is white and the view background is a shape
            // drawable made by DrawableUtil with the stroke color.
            setCardBackgroundColor(Color.WHITE)
            background = DrawableUtil.getShapeDrawable(14f, Color.WHITE, 2, mStrokeColor)
        }
    }

    fun setText(text: String?)
    {
        mText = text
        textView.text = text
    }

    // Replaces the card background state list. The disabled state uses a fixed grey instead of the
    // given color.
    fun setBgColor(color: Int)
    {
        mBgColor = color
        setCardBackgroundColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(
                    color,
                    ContextCompat.getColor(context, R.color.md_grey_50)
                )
            )
        )
    }

    // Sets the view background rather than the card background color, and builds every shape with
    // the card's current corner radius. The pressed shape uses the color passed through
    // ColorUtil.manipulateColor with 0.8, and the disabled shape uses light grey.
    fun updateCardBackgroundColor(color: Int)
    {
        mBgColor = color

        val radius: Float = radius
        background = StateDrawableBuilder().setNormalDrawable(
            DrawableUtil.getShapeDrawable(
                radius,
                color
            )
        )
            .setDisabledDrawable(
                DrawableUtil.getShapeDrawable(
                    radius,
                    Color.LTGRAY
                )
            )
            .setSelectedDrawable(
                DrawableUtil.getShapeDrawable(
                    radius,
                    color
                )
            )
            .setPressedDrawable(
                DrawableUtil.getShapeDrawable(
                    radius,
                    ColorUtil.manipulateColor(color, 0.8f)
                )
            )
            .build()
    }
}
