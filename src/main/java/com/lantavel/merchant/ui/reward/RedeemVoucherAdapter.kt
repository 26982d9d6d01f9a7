/*
 * Shows VoucherInfo items as benefit voucher cards using the redeem_benefit_item_view layout.
 * onCreateViewHolder builds a RedeemVoucherVH with a listener that maps a clicked position back to
 * its item through getItem. That listener passes the item on to the optional adapter listener.
 * onBindViewHolder delegates all binding to the holder.
 */
package com.lantavel.merchant.ui.reward

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class RedeemVoucherAdapter(
  context: Context,
  onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherInfo>?
) : BaseRecyclerViewAdapter<VoucherInfo, BaseRecyclerViewHolder<VoucherInfo>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VoucherInfo> {
    return RedeemVoucherVH(parent.inflateView(R.layout.redeem_benefit_item_view), object : OnViewClickListener {
        override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
          onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
        }
    })
  }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VoucherInfo>, position: Int) = viewHolder.onBindViewHolder(getItem(position), position)


    class RedeemVoucherVH(view: View, onViewClickListener: OnViewClickListener?) :
        BaseRecyclerViewHolder<VoucherInfo>(view, onViewClickListener) {

    val imgLogo: ImageView = view.findViewById(R.id.img_logo)
    val textName: TextView = view.findViewById(R.id.text_name)
    val textBalance: TextView = view.findViewById(R.id.text_balance)
    val textDate: TextView = view.findViewById(R.id.text_expiry_date)

    // Only the voucher_card_container area responds to clicks, not the whole item view. The
    // lambda's own argument v is not used.
    init {
      // Clicks on the card are reported with the item's root view
      onViewClickListener?.let {view.findViewById<ConstraintLayout>(R.id.voucher_card_container)
              .setOnClickListener { v: View -> onClickPerform(view) }
        }
    }

      override fun onBindViewHolder(item: VoucherInfo, position: Int) {
        
         textName.text = item.name
         // The balance falls back to 0 when null, so currency SGD with no balance shows "SGD 0".
         textBalance.text = String.format("%s %s", item.currency, item.balance ?: 0)
         // A null isExpired is treated the same as false, which gives the "Expires on" wording.
         textDate.text = if (item.isExpired == true) {
          String.format("Expired on %s",item.expiryDate)
        } else {
            String.format("Expires on %s",item.expiryDate)
        }
        
        // The text fields are set before the image load starts. The error drawable also serves as
        // the placeholder. Unlike the point adapter, this load sets no fallback, and it
        // center-crops the image.
        imgLogo.onBindThumbnailImage(item.image, RequestOptions()
                .error(R.drawable.img_error_drawable)
                .placeholder(R.drawable.img_error_drawable)
                .centerCrop()
        )
      }
    }
}
