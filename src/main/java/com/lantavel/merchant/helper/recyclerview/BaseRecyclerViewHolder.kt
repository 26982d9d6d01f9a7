/*
 * Base view holder that binds one item of type T and forwards clicks on its views, with the
 * holder's current adapter position, to an optional listener.
 */
package com.lantavel.merchant.helper.recyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerViewHolder<T> : RecyclerView.ViewHolder {
    protected val onViewClickListener: OnViewClickListener?

    constructor(view: View, onViewClickListener: OnViewClickListener?) : super(view) {
        this.onViewClickListener = onViewClickListener
    }

    abstract fun onBindViewHolder(item: T, position: Int)
    fun onClickPerform(v: View) {
        val position = adapterPosition
        // Clicks are dropped while the holder has no adapter position, so the listener never
        // receives NO_POSITION.
        if (position != RecyclerView.NO_POSITION) {
            if (onViewClickListener != null) {
                onViewClickListener.onViewClick(this, v, position)
            }
        }
    }
}
