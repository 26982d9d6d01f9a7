/*
 * Frame layout for empty-content screens that inflates a layout holding a title, subtitle, icon
 * and action button. It reads text, hint, icon and gravity from XML and pushes them into those
 * child views. The icon view is hidden whenever no drawable is set, and the action button is
 * hidden when its text is null or empty. setTitle, setSubTitle and setButton can change the
 * content later, and each stores the value and updates its view at once.
 */
package com.lantavel.merchant.custom

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lantavel.merchant.R

class EmptyStateLayout : FrameLayout
{

    // These are assigned in init, which the constructor runs, so they are set before any outside
    // caller can reach the setters.
    private lateinit var textTitle: TextView
    private lateinit var textSubTitle: TextView
    private lateinit var imgIcon: ImageView
    private lateinit var btnAction: Button
    private var mTitle: String? = null
    private var mSubTitle: String? = null
    private var mIconDrawable: Drawable? = null
    private var mNetworkIconDrawable: Drawable? = null
    private var mGravity: Int = Gravity.CENTER
    private var mResponseCode = 0

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    )
    {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?)
    {
        // Inflating with this as the root attaches the layout and returns this view, so the
        // lookups below search the inflated children.
        val view: View = View.inflate(context, R.layout.layout_empty_states, this)

        textTitle = view.findViewById<AppCompatTextView>(R.id.text_title)
        textSubTitle = view.findViewById<AppCompatTextView>(R.id.text_sub_title)
        imgIcon = view.findViewById<AppCompatImageView>(R.id.img_icon)
        btnAction = view.findViewById<AppCompatButton>(R.id.btn_action)

        val arr: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EmptyStateLayout)
        if (arr != null)
        {
            mTitle = arr.getString(R.styleable.EmptyStateLayout_android_text)
            mSubTitle = arr.getString(R.styleable.EmptyStateLayout_android_hint)
            // From API 21 the drawable is read straight from the TypedArray. Older versions
            // resolve the resource id through AppCompatResources, and an id of 0 (no attribute)
            // leaves the icon null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mIconDrawable = arr.getDrawable(R.styleable.EmptyStateLayout_esl_icon)
            }
            else
            {
                val resId: Int =
                    arr.getResourceId(R.styleable.EmptyStateLayout_esl_icon, 0)
                if (resId > 0)
                {
                    mIconDrawable = AppCompatResources.getDrawable(context, resId)
                }
            }

            // Defaults to center when the attribute is absent.
            mGravity = arr.getInt(R.styleable.EmptyStateLayout_android_gravity, Gravity.CENTER)

            arr.recycle()
        }

        // These run even when no attributes were given, so null values clear the text and a null
        // icon hides the image view.
        setTitle(mTitle)
        setSubTitle(mSubTitle)
        setImage(mIconDrawable)
    }

    fun setTitle(title: String?)
    {
        mTitle = title
        textTitle.text = mTitle
    }

    fun setSubTitle(subTitle: String?)
    {
        mSubTitle = subTitle
        textSubTitle.text = mSubTitle
    }

    private fun setImage(icon: Drawable?)
    {
        mIconDrawable = icon
        imgIcon.visibility =
            if (mIconDrawable == null)
                View.GONE
            else
                View.VISIBLE
        imgIcon.setImageDrawable(icon)
    }

    // The change is posted to the view's message queue, so it runs on the UI thread after the
    // current work. Only code 500 changes the content, replacing the title, subtitle and icon with
    // fixed no-connection values.
    private fun updateView(responseCode: Int)
    {
        mResponseCode = responseCode
        post(Runnable {
            if (responseCode == 500)
            {
                setTitle("No Connection")
                setSubTitle("There seems to be problem with your Network Connection.")
                setImage(mNetworkIconDrawable)
            }
        })
    }

    // Null or empty text hides the button. The listener is set either way, so passing null removes
    // any earlier listener.
    fun setButton(btnText: String?, listener: OnClickListener?)
    {
        btnAction.visibility =
            if (btnText == null || btnText.isEmpty())
                View.GONE
            else
                View.VISIBLE
        btnAction.text = btnText
        btnAction.setOnClickListener(listener)
    }

}
