/*
 * Shows VoucherInfo items as redeemable-point cards. onCreateViewHolder inflates
 * redeem_point_item_view into a RedeemPointVH, and onBindViewHolder passes the item at each
 * position to that holder's own bind method. A click goes from the holder to an
 * OnViewClickListener, which looks the item up again by position with getItem. It then forwards
 * the item, holder, view and position to the optional listener given to the adapter.
 */
package com.lantavel.merchant.ui.reward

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
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class RedeemPointAdapter(
  context: Context,
  onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherInfo>?
  ) : BaseRecyclerViewAdapter<VoucherInfo, BaseRecyclerViewHolder<VoucherInfo>>(context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VoucherInfo> {
    // This listener object is created even when the adapter's listener is null; in that case the
    // ?. call drops the click.
    return RedeemPointVH(parent.inflateView(R.layout.redeem_point_item_view), object : OnViewClickListener {
        override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
          onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
        }
    })
  }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VoucherInfo>, position: Int) = viewHolder.onBindViewHolder(getItem(position), position)

    class RedeemPointVH(
        view: View, onViewClickListener: OnViewClickListener?
    ) : BaseRecyclerViewHolder<VoucherInfo>(view, onViewClickListener) {

    private var imgIcon: ImageView = view.findViewById(R.id.img_bg)
    private var textTitle: TextView = view.findViewById<TextView>(R.id.text_title)
    private var textBalance: TextView = view.findViewById<TextView>(R.id.text_cost)
    private var textExpiryDate: TextView = view.findViewById<TextView>(R.id.text_expiry_date)

    // Because onCreateViewHolder always passes a listener, every holder built by this adapter
    // makes its whole item view clickable.
    init {
      onViewClickListener?.let {
        view.setOnClickListener(this::onClickPerform)
      }
    }

      override fun onBindViewHolder(item: VoucherInfo, position: Int) {
        // Placeholder, fallback and error all use the same dark gray color, so an image that is
        // loading, missing or failed looks the same.
        imgIcon.onBindThumbnailImage(
            item.image, RequestOptions().placeholder(
            ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray))
          ).fallback(
            ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray))
          ).error(
            ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray))
          )
        )

         textTitle.text = item.name
         // A null balance prints as 0, so currency USD with a null balance gives "USD 0". A null
         // currency prints as the word null through %s.
         textBalance.text = String.format("%s %s", item.currency, item.balance ?: 0)

        // Only an explicit true counts as expired; false and null both give the "Expires on" text.
        textExpiryDate.text = if (item.isExpired == true) {
          String.format("Expired on %s", item.expiryDate)
        } else {
            String.format("Expires on %s", item.expiryDate)
        }

      }

    }
}
