/*
 * Holder with no click listener and a binding that does nothing, for rows that show no data.
 */
package com.lantavel.merchant.helper.recyclerview

import android.view.View

class EmptyVH(view: View) : BaseRecyclerViewHolder<Any>(
    view, null
) {
    override fun onBindViewHolder(item: Any, position: Int) {
        // Nothing to do here
    }
}
