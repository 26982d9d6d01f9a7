/*
 * Callback that receives a clicked view together with its holder and adapter position.
 */
package com.lantavel.merchant.helper.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

interface OnViewClickListener {
    fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int)
}
