/*
 * Shows a list of EntitlementInfo entries as cards, each with a name, an expiry line and a
 * thumbnail. The adapter inflates redeem_benefit_item_view for every row and hands binding to
 * RedeemEntitlementVH, which fills its views from getItem(position). A tap on a card goes to an
 * OnViewClickListener created for each holder. That listener looks up the item by position and
 * forwards it, with the holder, view and position, to the OnRecyclerViewClickListener passed to
 * the constructor.
 */
package com.lantavel.merchant.ui.reward

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.EntitlementInfo
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener
import com.makeramen.roundedimageview.RoundedImageView

class RedeemEntitlementAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<EntitlementInfo>
) :
    BaseRecyclerViewAdapter<EntitlementInfo, BaseRecyclerViewHolder<EntitlementInfo>>(
        context,
        onRecyclerViewClickListener
    ) {


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<EntitlementInfo> {
        return RedeemEntitlementVH(
            parent.inflateView(R.layout.redeem_benefit_item_view),
            object : OnViewClickListener {
                // The item is looked up when the click happens, so the callback receives the entry
                // bound at that position right now.
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    onRecyclerViewClickListener?.onItemViewClick(
                        getItem(position),
                        viewHolder,
                        view,
                        position
                    )
                }
            }
        )
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<EntitlementInfo>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class RedeemEntitlementVH(itemView: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<EntitlementInfo>(itemView, onViewClickListener) {
        val imgLogo: ImageView = itemView.findViewById<RoundedImageView>(R.id.img_logo)
        val textName: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_name)
        /**
         * The balance view is hidden as soon as the holder is created, so the text written to it
         * in onBindViewHolder is never shown.
         */
        val textBalance: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_balance).apply {
                visibility = View.GONE
            }
        val textDate: TextView = itemView.findViewById<AppCompatTextView>(R.id.text_expiry_date)

        init {
            // A click listener goes on the card container only when an OnViewClickListener was
            // supplied; otherwise the cards do nothing on tap.
            onViewClickListener?.let {
                itemView.findViewById<ConstraintLayout>(R.id.voucher_card_container).setOnClickListener { onClickPerform(itemView) }
            }
        }

        override fun onBindViewHolder(item: EntitlementInfo, position: Int) {
            textName.text = item.name
            // A null memberEntitlementId is written as 0.
            textBalance.text = String.format("%d", item.memberEntitlementId ?: 0)
            // Only an isExpired of exactly 1 gives the past tense, e.g. "Expired on <expiryDate>";
            // any other value, such as 0, gives "Expires on".
            textDate.text = if (item.isExpired == 1) {
                String.format("Expired on %s", item.expiryDate)
            } else {
                String.format("Expires on %s", item.expiryDate)
            }

            // Glide shows img_error_drawable both while the image loads and if loading fails, and
            // crops the result to fill the view.
            imgLogo.onBindThumbnailImage(
                item.image,
                RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .placeholder(R.drawable.img_error_drawable)
                    .centerCrop()
            )
        }
    }
}
