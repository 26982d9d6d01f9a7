package com.lantavel.merchant.helper.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * It is a callback interface to facilitate the click event from Adapter
 */
interface OnRecyclerViewClickListener<T> {
    /**
     * Receives the clicked item itself together with its holder, view and position.
     */
    fun onItemViewClick(obj: T, holder: RecyclerView.ViewHolder, view: View, position: Int)
}
