package com.lantavel.merchant.ui.home.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Clicks from the drawer rows: a submenu header toggles, a menu item is forwarded with its row
 * and the clicked view.
 */
interface NavMenuClickListener {
    fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int)

    fun onMenuItemClick(viewHolder: RecyclerView.ViewHolder, parent: ViewGroup, view: View, position: Int)
}
