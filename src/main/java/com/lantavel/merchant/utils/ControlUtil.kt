package com.lantavel.merchant.utils

import android.content.Context
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.lantavel.merchant.R

object ControlUtil {

    /**
     * Reset edit text and set its tag as `0`. This method helps in reuse of views
     *
     * @param editText View to be reset
     */
    @Synchronized
    @JvmStatic
    fun resetField(editText: EditText) = resetField(editText, 0)

    /**
     * Set error on text input layout. This method helps to reuse layout
     *
     * @param editText View to be reset
     * @param msg      Message to be displayed
     */
    @Synchronized
    @JvmStatic
    fun setEditError(editText: EditText?, msg: String?) {
        if (editText == null) {
            return
        }
        // The field must have a ViewGroup parent. A detached field makes this cast throw.
        val viewGroup = editText.parent as ViewGroup
        if (viewGroup is TextInputLayout) {
            viewGroup.error = msg
            // A null or empty message clears the error and also collapses the error area.
            viewGroup.isErrorEnabled = !TextUtils.isEmpty(msg)
        } else {
            // TextInputLayout usually wraps its EditText in an inner frame, so the layout is often
            // the grandparent. Deeper nesting is silently ignored.
            val parentView = viewGroup.parent as ViewGroup
            if (parentView is TextInputLayout) {
                parentView.error = msg
                parentView.isErrorEnabled = !TextUtils.isEmpty(msg)
            }
        }
    }

    /**
     * Reset edit text and set its tag as `defaultValue`. This method helps in reuse of views
     *
     * @param editText     View to be reset
     * @param defaultValue Value stored as tag
     */
    @Synchronized
    @JvmStatic
    fun resetField(editText: EditText?, defaultValue: Int?) {
        if (editText == null) {
            return
        }
        // The safe cast of null gives a typed CharSequence?, which picks the setText(CharSequence)
        // overload and clears the text.
        editText.setText(null as? CharSequence)
        // Stored under R.id.spinner_id, where getSpinnerTagValue reads it back. A null value
        // removes the tag, so later reads return their default.
        editText.setTag(R.id.spinner_id, defaultValue)
    }

    /**
     * Find out spinner value set it tag. Due to selection listeners it might be the case that position is same but
     * edit text is not cleared.
     *
     * @param anyView Reference to spinner view
     * @return Value after casting
     */
    @JvmOverloads
    @JvmStatic
    fun getSpinnerTagValue(anyView: View?, defaultValue: Int = 0): Int {
        if (anyView == null) return defaultValue
        val value = anyView.getTag(R.id.spinner_id)
        // A tag of any type other than Int also falls back to defaultValue.
        return if (value != null && value is Int) {
            value
        } else {
            defaultValue
        }
    }

    /**
     * Sets a vertical linear layout manager and options on the recycler view
     *
     * @param recyclerView    view
     * @param isScrollEnabled enable or disable scroll
     */
    @JvmStatic
    fun setUpLinearRecyclerView(recyclerView: RecyclerView, isScrollEnabled: Boolean) =
        setUpLinearRecyclerView(recyclerView, RecyclerView.VERTICAL, isScrollEnabled, false)

    /**
     * Sets a linear layout manager and options on the recycler view
     *
     * @param recyclerView    view
     * @param orientation     Layout orientation
     * @param isScrollEnabled enable or disable scroll
     * @param isDivider       enable or disable divider
     */
    @JvmOverloads
    @JvmStatic
    fun setUpLinearRecyclerView(recyclerView: RecyclerView?, orientation: Int = RecyclerView.VERTICAL, isScrollEnabled: Boolean = true, isDivider: Boolean = false) {
        // Throws IllegalArgumentException instead of setting up nothing.
        requireNotNull(recyclerView) { "Recycler view is null" }
        val context = recyclerView.context
        val layoutManager = LinearLayoutManager(context, orientation, false)
        recyclerView.layoutManager = layoutManager
        // When false, the list does not take part in nested scrolling, so an enclosing scrolling
        // parent handles the scroll.
        recyclerView.isNestedScrollingEnabled = isScrollEnabled
        if (isDivider) {
            val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
            val dividerDrawable = ContextCompat.getDrawable(context, R.drawable.simple_divider_line)

            val drawable = DrawableUtil.applyDrawableColor(dividerDrawable, ContextCompat.getColor(context, R.color.md_grey_200))
            // If no tinted drawable is produced, the decoration keeps its theme default divider.
            if (drawable != null) {
                dividerItemDecoration.setDrawable(drawable)
            }

            recyclerView.addItemDecoration(dividerItemDecoration)
        }
    }

    /**
     * Set up search view
     *
     * @param searchItem             Menu item for search
     * @param queryHint              Hint to be displayed when empty
     * @param onActionExpandListener Callback to collapse or expand
     * @param onQueryTextListener    Listener interface to handle query change and submit callback for search
     */
    @JvmStatic
    fun setUpSearchView(context: Context, searchItem: MenuItem, queryHint: String, onActionExpandListener: MenuItem.OnActionExpandListener, onQueryTextListener: SearchView.OnQueryTextListener): SearchView {
        // Throws ClassCastException unless the menu item's action view is an appcompat SearchView.
        val searchView = searchItem.actionView as SearchView
        searchView.queryHint = queryHint

        //Apply color to hint text
        val editText = searchView.findViewById<EditText>(R.id.search_src_text)
        // The inner text field may not be found. In that case the hint keeps its default color.
        editText?.setHintTextColor(ContextCompat.getColor(context, R.color.app_text_color))

        //Listeners
        searchItem.setOnActionExpandListener(onActionExpandListener)
        searchView.setOnQueryTextListener(onQueryTextListener)

        return searchView
    }
}
