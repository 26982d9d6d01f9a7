/*
 * Builds a form field as a FrameLayout that inflates a layout holding an AutoCompleteTextView, a
 * clear button, an action button and an error label, then styles them from XML attributes. init
 * reads the attributes first, builds the background and button tints from them, attaches focus and
 * text listeners, and finally applies text, hint, IME options, input type, lines and enabled
 * state. Focus drives the selected state and setError drives the activated state, and the
 * background picks its border from these. mInputValue is shared by setText, the text watcher and
 * invalidateClearButton. The input type decides whether the action button toggles password
 * visibility or forwards clicks to the listener from setActionClickListener.
 */
package com.lantavel.merchant.custom

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.utils.ColorUtil
import com.lantavel.merchant.utils.DrawableUtil

class FormEditText : FrameLayout {

    private val TAG = "FormEditText"
    private var mCornerRadius: Float = 14f
    private var mInputType: Int = InputType.TYPE_CLASS_TEXT
    private var mImeOptions: Int = EditorInfo.IME_ACTION_DONE
    private var mInputValue: String? = null
    private var mInputEnabled: Boolean = true
    private var mHintValue: String? = null
    private var mLines: Int = 1
    private var mTextSize: Int = 0
    private var mStrokeEnabled: Boolean = false
    /**
     * Stays null only when no attributes are given; with attributes it becomes 0 if maxLength is
     * absent, and only values above 0 install a length filter.
     */
    private var mMaxLength: Int? = null
    /**
     * These defaults hold only for the one-argument constructor; with attributes, the tint falls
     * back to the theme's colorAccent instead.
     */
    private var mTintColor: Int = ContextCompat.getColor(context, R.color.md_grey_300)
    private var mBgColor: Int = ContextCompat.getColor(context, R.color.card_background_color)

    var editText: AutoCompleteTextView? = null

    private var onActionClickListener: OnClickListener? = null

    private var til: TextInputLayout? = null
    private lateinit var editContainer: ConstraintLayout
    private lateinit var textErrorMessage: AppCompatTextView
    private lateinit var btnClear: AppCompatImageView
    private lateinit var btnAction: AppCompatImageView

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.layout_form_edit_text, this).apply {
            editContainer = findViewById(R.id.edit_container)
            editText = findViewById(android.R.id.edit)
            // Gives each instance's inner field its own id, so several FormEditTexts in one
            // hierarchy don't all share android.R.id.edit.
            val editTextId = ViewCompat.generateViewId()
            editText?.id = editTextId
            til = findViewById(R.id.til)
            btnClear = (findViewById<View>(R.id.btn_clear) as AppCompatImageView).apply {
                setOnClickListener(object : OnClickListener {
                    override fun onClick(v: View) {
                        // Resolves to this view's setText, so both the field and mInputValue are
                        // cleared.
                        setText(null);
                    }
                })
                // Starts unselected so the clear icon shows the grey tint until the field gains
                // focus.
                setSelected(false)
            }
            btnAction = findViewById(R.id.btn_action)

            textErrorMessage = findViewById<AppCompatTextView>(R.id.text_err_msg).apply {
                visibility = GONE
            }
        }

        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.FormEditText)
            mInputValue = ta.getString(R.styleable.FormEditText_android_text)
            mTextSize =
                ta.getDimensionPixelSize(R.styleable.FormEditText_android_textSize, 0)
            mHintValue = ta.getString(R.styleable.FormEditText_android_hint)
            mMaxLength = ta.getInt(R.styleable.FormEditText_maxLength, 0)
            mInputType =
                ta.getInt(R.styleable.FormEditText_android_inputType, InputType.TYPE_CLASS_TEXT)
            mStrokeEnabled = ta.getBoolean(R.styleable.FormEditText_strokeEnabled, false)
            mImeOptions = ta.getInt(R.styleable.FormEditText_android_imeOptions, mImeOptions)
            mTintColor = ta.getColor(
                R.styleable.FormEditText_int_tintColor,
                ColorUtil.getAttributeColor(context, R.attr.colorAccent)
            )
            mBgColor = ta.getColor(
                R.styleable.FormEditText_int_bgColor,
                ContextCompat.getColor(context, R.color.card_background_color)
            )
            mInputEnabled = ta.getBoolean(R.styleable.FormEditText_android_enabled, true)
            mLines = ta.getInt(R.styleable.FormEditText_android_lines, 1)
            // The typed array must be recycled after the last read.
            ta.recycle()
        }

        // Must run after the attributes are read, because the getter builds a new drawable from
        // mBgColor and mStrokeEnabled on each access.
        editContainer.background = stateDrawable
        val defaultActionColor = ContextCompat.getColor(context, R.color.md_grey_500)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            btnAction.imageTintList = ColorStateList.valueOf(mTintColor)
        else
            btnAction.setColorFilter(mTintColor, PorterDuff.Mode.SRC_ATOP)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            // The first matching state wins, so a disabled button stays grey even while selected;
            // enabled and selected gives mTintColor, otherwise grey.
            btnClear.imageTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(defaultActionColor, mTintColor, defaultActionColor)
            )
        else
            ImageViewCompat.setImageTintList(
                btnClear, ColorStateList(
                    arrayOf(
                        intArrayOf(-android.R.attr.state_enabled),
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf(-android.R.attr.state_selected)
                    ),
                    intArrayOf(defaultActionColor, mTintColor, defaultActionColor)
                )
            )


        // The size was read as a pixel dimension, so it is applied in pixels to avoid scaling it a
        // second time.
        if (mTextSize > 0) editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
        mMaxLength?.let { if (it > 0) editText?.filters = arrayOf(InputFilter.LengthFilter(it)) }

        editText?.onFocusChangeListener =
            object : OnFocusChangeListener {
                override fun onFocusChange(v: View, hasFocus: Boolean) {
                    // A ViewGroup passes its selected state to its children, so the container's
                    // background switches to the primary-colour border while the field has focus.
                    isSelected = hasFocus
                    btnClear.isSelected = hasFocus
                }
            }


        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                mInputValue = s.toString()
                invalidateClearButton()
                if (!isSelected) isSelected = false
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })



        // setEnabled comes last so that its invalidateClearButton call sees the final text, input
        // type and enabled state.
        setText(mInputValue)
        setHint(mHintValue)
        setImeOptions(mImeOptions)
        setInputType(mInputType)
        editText?.setLines(mLines)
        setEnabled(mInputEnabled)

    }

    /**
     * Posted rather than run at once, so the check uses the values current when the runnable runs.
     * For example, empty text or TYPE_NULL hides the button, while "abc" in an enabled text field
     * shows it. The check reads mInputType, which the password toggle never changes.
     */
    private fun invalidateClearButton() {
        btnClear.post(object : Runnable {
            override fun run() {
                btnClear.visibility =
                    if (mInputValue.isNullOrEmpty() || !isEnabled || mInputType == InputType.TYPE_NULL) View.GONE else View.VISIBLE
            }
        })
    }

    /**
     * Keeps the inner field and both buttons in step with this view, which also updates the clear
     * button's disabled tint.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText?.isEnabled = enabled
        btnClear.isEnabled = enabled
        btnAction.isEnabled = enabled
        invalidateClearButton()
    }

    /**
     * StateListDrawable uses the first state that matches, so a focused field with an error shows
     * the primary border, not the red one; the empty state array is the fallback.
     */
    private val stateDrawable: Drawable
        private get() {
            Log.d(TAG, "####bgColor -> $mBgColor")
            val pinkStroke = DrawableUtil.getShapeDrawable(
                mCornerRadius,
                mBgColor,
                3,
                ContextCompat.getColor(context, R.color.md_red_color)
            )
            // When strokes are disabled, the default state uses zero stroke width in the
            // background colour, so no border shows.
            val defaultStroke = if (mStrokeEnabled) {
                DrawableUtil.getShapeDrawable(
                    mCornerRadius,
                    mBgColor,
                    3,
                    ContextCompat.getColor(context, R.color.md_grey_300)
                )
            } else {
                DrawableUtil.getShapeDrawable(
                    mCornerRadius,
                    mBgColor,
                    0,
                    mBgColor
                )
            }
            val primaryStroke = DrawableUtil.getShapeDrawable(
                mCornerRadius,
                mBgColor,
                3,
                ColorUtil.getAttributeColor(context, R.attr.colorPrimary)
            )
            return StateListDrawable().apply {
                setEnterFadeDuration(100)
                setExitFadeDuration(100)
                addState(intArrayOf(android.R.attr.state_selected), primaryStroke)
                addState(intArrayOf(android.R.attr.state_activated), pinkStroke)
                addState(intArrayOf(), defaultStroke)
            }
        }

    /**
     * Matches exact values only, so a password type combined with any extra flag falls through to
     * the last branch and the action button is hidden.
     */
    private fun setInputType(inputType: Int) {
        Log.d(TAG, "####Input Type = $mInputType => $mHintValue")
        editText?.inputType = inputType
        if (inputType == (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
            editText?.isLongClickable = false
            editText?.setTypeface(editText?.getTypeface(), Typeface.NORMAL)
            btnAction.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.password_visibility_selector
                )
            )
            btnAction.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    // Selected means the password is currently shown. The button starts
                    // unselected, so the first click switches to the visible-password variation
                    // and marks the button selected; the next click hides the password again.
                    val showPassword = btnAction.isSelected
                    editText?.inputType =
                        if (showPassword) (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) else (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                    btnAction.setSelected(!showPassword)
                    // The outside listener is called after the toggle, so it sees the new state.
                    onActionClickListener?.onClick(v)
                }
            })
        } else if (inputType == (InputType.TYPE_CLASS_DATETIME or InputType.TYPE_DATETIME_VARIATION_DATE) || inputType == InputType.TYPE_DATETIME_VARIATION_DATE) {
            // The field can't take focus, so no keyboard opens; taps on either the field or the
            // calendar icon go to the action listener.
            editText?.isLongClickable = false
            editText?.isFocusable = false
            editText?.isFocusableInTouchMode = false
            btnAction.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_event_black_24dp
                )
            )
            // Reads onActionClickListener at click time, so a listener set after construction
            // still takes effect.
            val listener = object : OnClickListener {
                override fun onClick(v: View) {
                    onActionClickListener?.onClick(v)
                }
            }
            btnAction.setOnClickListener(listener)
            editText?.setOnClickListener(listener)
        } else if (inputType == InputType.TYPE_NULL) {
            // Works like the date branch but shows a dropdown arrow; invalidateClearButton also
            // keeps the clear button hidden for this type.
            editText?.isLongClickable = false
            editText?.isFocusable = false
            editText?.isFocusableInTouchMode = false
            btnAction.setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    R.drawable.ic_keyboard_arrow_down_spinner_svg
                )
            )

            val listener = object : OnClickListener {
                override fun onClick(v: View) {
                    onActionClickListener?.onClick(v)
                }
            }
            btnAction.setOnClickListener(listener)
            editText?.setOnClickListener(listener)
        } else {
            // Any other input type removes the action button from the layout.
            btnAction.setImageDrawable(null)
            btnAction.visibility = View.GONE
        }
    }

    private fun setImeOptions(imeOptions: Int) {
        editText?.imeOptions = imeOptions
    }

    fun setHint(hint: String?) {
        mHintValue = hint
        editText?.setHint(hint)
    }

    fun setText(text: String?) {
        // The text watcher would also store the value, but setting the field here keeps
        // mInputValue right even before the watcher runs.
        mInputValue = text
        editText?.setText(text)
        invalidateClearButton()
    }

    fun setError(message: String?) {
        // A ViewGroup passes its activated state to its children, so a non-empty message gives the
        // container the red border, and a null or empty message clears both the border and the
        // label.
        isActivated = !message.isNullOrEmpty()
        textErrorMessage.text = message
        textErrorMessage.visibility =
            if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Returns the field's text trimmed, so "  ab " gives "ab", while mInputValue keeps the
     * untrimmed value.
     */
    val text: String
        get() = editText?.text.toString().trim()

    fun setOnEditorActionListener(onEditorActionListener: TextView.OnEditorActionListener) {
        editText?.setOnEditorActionListener(onEditorActionListener)
    }

    /**
     * Only stored here and read when the action button or a non-editable field is clicked.
     */
    fun setActionClickListener(onActionClickListener: OnClickListener) {
        this.onActionClickListener = onActionClickListener
    }
}
