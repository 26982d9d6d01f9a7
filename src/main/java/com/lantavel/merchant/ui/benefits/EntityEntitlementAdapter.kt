/*
 * Binds a list of entitlements into RecyclerView rows, each showing an icon, a name and a
 * description. A tap on a row becomes a callback that carries the tapped entitlement. The adapter
 * inflates the row and builds the holder with a listener that maps a position back to its item.
 * The holder caches its views once and fills them again on every bind.
 */
package com.lantavel.merchant.ui.benefits

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.model.EntityEntitlement
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class EntityEntitlementAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<EntityEntitlement>) : BaseRecyclerViewAdapter<EntityEntitlement, BaseRecyclerViewHolder<EntityEntitlement>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityEntitlement> {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view = inflater.inflate(R.layout.entity_entitlement_item_view, parent, false)
        // The item is looked up by position when the click happens, not when the holder is made. A
        // recycled holder therefore reports the entitlement it is showing now.
        val viewHolder = EntitlementVH(view, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<EntityEntitlement>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class EntitlementVH(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<EntityEntitlement>(view, onViewClickListener) {
        private val imgIcon = view.findViewById<ImageView>(R.id.img_icon)
        private val textTitle = view.findViewById<TextView>(R.id.text_name)
        private val textDesc = view.findViewById<TextView>(R.id.text_desc)
        override fun onBindViewHolder(item: EntityEntitlement, position: Int) {
            // Glide shows img_error_drawable while the image loads and again if loading fails, and
            // centerCrop makes the image fill the view.
            val options = RequestOptions()
                    .placeholder(R.drawable.img_error_drawable)
                    .error(R.drawable.img_error_drawable)
                    .centerCrop()

            imgIcon.onBindThumbnailImage(item.image, options)
            textTitle.text = item.name
            textDesc.text = item.description
        }

        init {
            // Every tap anywhere on the row goes to the inherited onClickPerform handler.
            view.setOnClickListener(this::onClickPerform)
        }
    }
}
