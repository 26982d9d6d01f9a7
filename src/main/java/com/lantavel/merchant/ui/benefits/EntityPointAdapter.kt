/*
 * Shows vouchers as rows with an image, a name and a currency-plus-value line, and reports row
 * taps to the caller. The adapter inflates entity_point_item_view for each row and gives each
 * holder a click callback. A tap on a row goes through the base holder, and the adapter maps the
 * position back to its item before calling the caller's listener, which may be null. The adapter
 * fetches the item for a position, and the holder fills the row's views from it.
 */
package com.lantavel.merchant.ui.benefits

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.model.EntityVoucher
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class EntityPointAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<EntityVoucher>?
) : BaseRecyclerViewAdapter<EntityVoucher, BaseRecyclerViewHolder<EntityVoucher>>(
    context,
    onRecyclerViewClickListener
) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<EntityVoucher> {
        val view = inflater.inflate(R.layout.entity_point_item_view, parent, false)
        return EntityVoucherVH(view, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The item is looked up by position at click time, so it matches the list as it
                // stands when tapped; with a null caller listener, taps do nothing.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<EntityVoucher>, position: Int) {
        // The holder fills its own views; the adapter only supplies the item for this position.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class EntityVoucherVH(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<EntityVoucher>(view, onViewClickListener) {

        private var imgIcon: ImageView
        private var textTitle: TextView
        private var textBalance: TextView

        /**
         * Views are looked up once per holder and reused on every bind as the row is recycled.
         */
        init {
            imgIcon = view.findViewById(R.id.img_bg)
            textTitle = view.findViewById(R.id.text_title)
            textBalance = view.findViewById(R.id.text_cost)
            // A tap anywhere on the row goes to the base holder's onClickPerform, which leads to
            // the callback set up in onCreateViewHolder.
            view.setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: EntityVoucher, position: Int) {
            imgIcon.onBindThumbnailImage(
                thumbnailUrl = item.image,
                requestOptions = RequestOptions().apply {
                    // The same dark gray drawable stands in while the image loads, when the image
                    // URL is null and when loading fails.
                    placeholder(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                    fallback(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                    error(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                }
            )

            textTitle.text = item.name
            // Currency and value are joined by one space, for example currency "USD" and value 25
            // give "USD 25".
            textBalance.text = "%s %s".format(item.currency, item.value)
        }

    }
}
