/*
 * Shows member voucher entries as list rows with a title, a description and a thumbnail image.
 * onCreateViewHolder gives every VoucherViewHolder an OnViewClickListener that looks up the item
 * at the clicked position and hands it, with the holder and view, to the listener given to the
 * adapter. The holder's init routes taps on the row container through the base holder's
 * onClickPerform. Binding is delegated from the adapter to the holder.
 */
package com.lantavel.merchant.ui.voucher

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.voucher.MemberVoucherResponse
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class PointAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberVoucherResponse.Data>)
    : BaseRecyclerViewAdapter<MemberVoucherResponse.Data, BaseRecyclerViewHolder<MemberVoucherResponse.Data>>
    (context, onRecyclerViewClickListener) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<MemberVoucherResponse.Data> {
        return VoucherViewHolder(parent.inflateView(R.layout.assign_point_item_view),
            object : OnViewClickListener {
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    // Inside this method the name resolves to the base adapter's property, not the
                    // constructor parameter; the compiler does not smart-cast it after the check,
                    // hence the !!.
                    if (onRecyclerViewClickListener != null) {
                        onRecyclerViewClickListener!!.onItemViewClick(getItem(position), viewHolder, view, position)
                    }
                }
            })
    }

    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<MemberVoucherResponse.Data>, position: Int) {
        // The adapter only fetches the item; all view filling happens in
        // VoucherViewHolder.onBindViewHolder.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    class VoucherViewHolder(view: View, onViewClickListener: OnViewClickListener) :
        BaseRecyclerViewHolder<MemberVoucherResponse.Data>(view, onViewClickListener) {

        val imgLogo: ImageView = view.findViewById<ImageView>(R.id.img_voucher)
        val textTitle: TextView = view.findViewById<TextView>(R.id.text_title)
        val textSubTitle: TextView = view.findViewById<TextView>(R.id.text_sub_title)
        val textExpiryDate: TextView = view.findViewById<TextView>(R.id.text_expiry_date)
        init {
            // Only the pv_item_view container is made clickable, so taps elsewhere in the row are
            // not reported.
            view.findViewById<ConstraintLayout>(R.id.pv_item_view).setOnClickListener{
                onClickPerform(view)
            }
        }

        override fun onBindViewHolder(item: MemberVoucherResponse.Data, position: Int) {
            textTitle.text = item.name
            textSubTitle.text = item.description
            // The same drawable serves as placeholder and error image, so a row shows it while
            // loading and keeps it if loading fails; centerCrop fills the ImageView bounds.
            imgLogo.onBindThumbnailImage(item.image,
                RequestOptions().error(R.drawable.img_error_drawable).placeholder(R.drawable.img_error_drawable).centerCrop())
        }
    }
}
