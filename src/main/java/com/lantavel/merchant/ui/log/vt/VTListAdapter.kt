/*
 * Shows a list of VoucherTransaction rows. One view-holder kind is used for the whole adapter,
 * chosen by the voucher flag fixed at construction. onCreateViewHolder inflates the same row
 * layout for both kinds and wires a click callback that fetches the tapped item and passes it to
 * the adapter's listener. onBindViewHolder hands each item to its holder, which fills in the name,
 * coloured amount, date and thumbnail. The two holders differ only in the text shown when points
 * is null.
 */
package com.lantavel.merchant.ui.log.vt

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction
import com.lantavel.merchant.extension.getPointColor
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

/**
 * An adapter for vouchers/points
 */
class VTListAdapter(
        context: Context,
        onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherTransaction>?,
        private val voucher: Boolean
) : BaseRecyclerViewAdapter<VoucherTransaction, BaseRecyclerViewHolder<VoucherTransaction>>(
        context,
        onRecyclerViewClickListener
) {

    /**
     * viewType is ignored. Every holder is a VoucherViewHolder when voucher is true and a
     * PointsViewHolder otherwise.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<VoucherTransaction> {
        return if (voucher) {
            VoucherViewHolder(parent.inflateView(R.layout.vouchers_log_item_view), object : OnViewClickListener {
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    // Looks up the item at the position the holder reports at click time. The safe
                    // call means a null listener makes taps do nothing.
                    onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
                }
            })
        } else {
            PointsViewHolder(parent.inflateView(R.layout.vouchers_log_item_view), object : OnViewClickListener {
                override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                    onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
                }
            })
        }
    }

    /**
     * Binding is handled entirely by the holder, so both holder kinds go through this one path.
     */
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<VoucherTransaction>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    /**
     * Holds one voucher row's views; they are found once here and reused on every rebind of a
     * recycled row.
     */
    inner class VoucherViewHolder(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VoucherTransaction>(view, onViewClickListener) {
        val positiveColor: Int = ContextCompat.getColor(view.context, R.color.md_red_color)
        val negativeColor: Int = ContextCompat.getColor(view.context, R.color.md_green_color)
        val imgLogo: ImageView
        val textName: TextView
        val textBalance: TextView
        val textDate: TextView

        init {
            imgLogo = view.findViewById(R.id.img_logo);
            textName = view.findViewById(R.id.text_name);
            textBalance = view.findViewById(R.id.text_balance);
            textDate = view.findViewById(R.id.text_created_date);
            // Only the options icon is made clickable. The tapped view goes to the base holder's
            // onClickPerform, and that base holder was given the click callback built in
            // onCreateViewHolder.
            view.findViewById<AppCompatImageView>(R.id.img_options).setOnClickListener {
                onClickPerform(it)
            }
        }

        override fun onBindViewHolder(item: VoucherTransaction, position: Int) {
            textName.text = item.voucher?.name
            // The amount colour comes from getPointColor with isUsed. It is set on every bind
            // because a recycled row would otherwise keep the previous item's colour.
            textBalance.setTextColor(itemView.context.getPointColor(item.isUsed))
            // Joins currency and points with a space. For currency "MYR" and null points this
            // gives "MYR 0.00".
            textBalance.text = String.format(
                    "%s %s",
                    item.currency,
                    item.points ?: "0.00"
            )
            textDate.text = item.createdAt
            // The error drawable is used both while loading and on failure, and the image is
            // centre-cropped.
            val options = RequestOptions().error(R.drawable.img_error_drawable)
                    .placeholder(R.drawable.img_error_drawable).centerCrop()
            // A null voucher or image is passed on as null, so the result then depends on
            // onBindThumbnailImage.
            imgLogo.onBindThumbnailImage(item.voucher?.image,
                    requestOptions = options)
        }
    }

    /**
     * Finds the same views in the same layout as VoucherViewHolder.
     */
    inner class PointsViewHolder(view: View, onViewClickListener: OnViewClickListener) : BaseRecyclerViewHolder<VoucherTransaction>(view, onViewClickListener) {
        val imgLogo: ImageView
        val textName: TextView
        val textBalance: TextView
        val textDate: TextView

        init {
            imgLogo = view.findViewById(R.id.img_logo);
            textName = view.findViewById(R.id.text_name);
            textBalance = view.findViewById(R.id.text_balance);
            textDate = view.findViewById(R.id.text_created_date);
            view.findViewById<AppCompatImageView>(R.id.img_options).setOnClickListener {
                onClickPerform(it)
            }
        }

        override fun onBindViewHolder(item: VoucherTransaction, position: Int) {
            textName.text = item.voucher?.name
            textBalance.setTextColor(itemView.context.getPointColor(item.isUsed))
            // Same as the voucher row, except that null points shows as "0", e.g. "MYR 0".
            textBalance.text = String.format(
                    "%s %s",
                    item.currency,
                    item.points ?: "0"
            )
            textDate.text = item.createdAt
            val options = RequestOptions().error(R.drawable.img_error_drawable)
                    .placeholder(R.drawable.img_error_drawable).centerCrop()
            imgLogo.onBindThumbnailImage(item.voucher?.image,
                    requestOptions = options)

        }
    }

}
