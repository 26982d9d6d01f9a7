/*
 * Turns EntityVoucher items into rows of entity_voucher_item_view on top of
 * BaseRecyclerViewAdapter. Each holder reports row clicks through an OnViewClickListener. The
 * adapter turns that click into onItemViewClick with the item at the clicked position. If no
 * listener was given, clicks are dropped. Binding loads the thumbnail and fills in the name and a
 * value line.
 */
package com.lantavel.merchant.ui.benefits

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

/**
 * The lint suppression covers the value line, which builds its displayed text by string
 * concatenation.
 */
@SuppressLint("SetTextI18n")
class EntityVoucherAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<EntityVoucher>?) :
    BaseRecyclerViewAdapter<EntityVoucher, BaseRecyclerViewHolder<EntityVoucher>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<EntityVoucher> {
        val view = inflater.inflate(R.layout.entity_voucher_item_view, parent, false)
        return EntityVoucherVH(view, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The item is looked up when the click happens, using the position the holder
                // reports.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<EntityVoucher>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class EntityVoucherVH(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<EntityVoucher>(view, onViewClickListener) {

        private var imgIcon: ImageView = view.findViewById(R.id.img_icon)
        private var textTitle: TextView = view.findViewById(R.id.text_name)
        private var textBalance: TextView = view.findViewById(R.id.text_balance)

        init {
            // The whole row is the click target. The base holder's onClickPerform receives the
            // click.
            view.setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: EntityVoucher, position: Int) {
            // The thumbnail is center-cropped, and img_error_drawable is shown if loading fails.
            imgIcon.onBindThumbnailImage(
                item.image, RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .centerCrop()
            )
            textTitle.text = item.name
            // For example, currency "USD" with value 10 shows "Worth of USD 10". Kotlin templates
            // print a null field as the text "null".
            textBalance.text = "Worth of ${item.currency} ${item.value}"
        }

    }
}
