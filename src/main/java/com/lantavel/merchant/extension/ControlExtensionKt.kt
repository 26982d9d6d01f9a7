/*
 * Configures a RecyclerView with a LinearLayoutManager in one call, with optional fixed size,
 * nested scrolling, reversed layout and a divider.
 */
@file:JvmName("ControlExtensionKt")

package com.lantavel.merchant.extension

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.helper.recyclerview.DividerItemDecorator

fun RecyclerView.setUpLinearRecyclerView(orientation: Int = RecyclerView.VERTICAL,
                                         isScrollEnabled: Boolean = true,
                                         isDivider: Boolean = false,
                                         fixedSize: Boolean = false,
                                         reverseLayout: Boolean = false
)
{
    // Passing false skips the call, so the view keeps whatever fixed-size setting it already had.
    if (fixedSize) setHasFixedSize(fixedSize)
    layoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    // This turns off only nested scrolling, not scrolling of the list itself.
    isNestedScrollingEnabled = isScrollEnabled
    if (isDivider) {
        ContextCompat.getDrawable(context, R.drawable.simple_divider_line)?.let {
            // Each call with isDivider adds another decoration, so calling twice draws doubled
            // dividers. If the drawable is missing, no divider is added.
            addItemDecoration(DividerItemDecorator(it))
        }
    }
}
