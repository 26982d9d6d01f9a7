/*
 * Shows a list of voucher transactions in a RecyclerView, picking a row holder from each
 * transaction's voucher type. getItemViewType maps the type string to a layout resource id, which
 * onCreateViewHolder reads to build a points holder, a value holder or an empty holder. Both
 * filled holders inflate the same row layout and bind the same fields, differing only in the type
 * icon and in balance visibility. Taps on a row's options icon go back through the adapter, which
 * looks the item up by position and passes it to the optional screen listener.
 */
package com.lantavel.merchant.ui.log.vt

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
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

class VTListV2Adapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherTransaction>?
) : BaseRecyclerViewAdapter<VoucherTransaction, BaseRecyclerViewHolder<VoucherTransaction>>(
    context, onRecyclerViewClickListener
) {

    /**
     * Resource ids serve as view-type keys. Matching is exact and case-sensitive, so "Points"
     * gives item_points and "Value" gives item_vouchers. A null voucher, or any other string such
     * as "points", falls back to the base type, which onCreateViewHolder turns into EmptyVH.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when (item.voucher?.voucherType) {
            "Points" -> R.id.item_points
            "Value" -> R.id.item_vouchers
            else -> super.getItemViewType(position)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<VoucherTransaction> {
        // Must cover every value getItemViewType can return. Anything that is not one of the two
        // ids becomes an empty row.
        return when (viewType) {
            R.id.item_points -> PointsViewHolder(
                parent.inflateView(R.layout.vouchers_log_item_view_3),
                object : OnViewClickListener {
                    // The item is fetched by the position the holder reports at tap time, so it
                    // matches the current adapter data rather than the data at creation. When no
                    // screen listener was given, taps are dropped.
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

            R.id.item_vouchers -> VoucherViewHolder(
                parent.inflateView(R.layout.vouchers_log_item_view_3),
                object : OnViewClickListener {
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

            else -> EmptyVH(parent.inflateView(R.layout.empty_item_view))
        }
    }

    /**
     * Binding is left entirely to the holder, so each row type decides which fields it fills.
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<VoucherTransaction>, position: Int) {
        val item = getItem(position)
        holder.onBindViewHolder(item, position)
    }

    inner class PointsViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<VoucherTransaction>(view, onViewClickListener) {

        val imgLogo: ImageView = view.findViewById(R.id.image_view)
        val textId: TextView = view.findViewById(R.id.text_tn_id)
        val textMemberName: TextView = view.findViewById(R.id.text_member_name)
        val textMemberId: TextView = view.findViewById(R.id.text_member_id)
        val textName: TextView = view.findViewById(R.id.text_voucher_name)
        val textBalance: TextView = view.findViewById(R.id.text_balance)
        val textDate: TextView = view.findViewById(R.id.text_created_date)

        /**
         * Runs once per holder, not on each bind, so the type icon and the options click handler
         * stay set while the view is recycled.
         */
        init {
            val imgType = view.findViewById<AppCompatImageView>(R.id.img_type)
            imgType.setImageDrawable(
                AppCompatResources.getDrawable(
                    imgType.context,
                    R.drawable.ic_loyalty_24dp
                )
            )

            val imgOptions = view.findViewById<AppCompatImageView>(R.id.img_options)
            // Only the options icon is wired here; the tapped view goes to onClickPerform from the
            // base holder.
            imgOptions.setOnClickListener { onClickPerform(it) }
        }

        /**
         * Every text field is assigned on each bind, so a recycled row keeps no values from its
         * previous item. Missing names become empty strings: firstName "Ana" with a null lastName
         * gives "Ana ".
         */
        override fun onBindViewHolder(item: VoucherTransaction, position: Int) {
            textId.text = String.format("%d", item.id)
            textName.text = item.voucher?.name
            textMemberId.text = item.member?.id.toString()
            textMemberName.text = String.format("%s %s", item.member?.firstName ?: "", item.member?.lastName ?: "")
            // The text colour comes from isUsed, so used and unused transactions are told apart by
            // colour only.
            textBalance.setTextColor(itemView.context.getPointColor(item.isUsed))
            // A null points value shows as "0.00"; for example, currency "USD" with no points
            // reads "USD 0.00".
            textBalance.text = String.format(
                "%s %s",
                item.currency,
                item.points ?: "0.00"
            )
            textDate.text = item.createdAt

            // The error image doubles as the placeholder, so a slow load and a failed load look
            // the same until the image arrives.
            imgLogo.onBindThumbnailImage(
                item.voucher?.image, RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .placeholder(R.drawable.img_error_drawable)
                    .centerCrop()
            )
        }
    }

    /**
     * Nested rather than inner, so it holds no adapter reference; clicks reach the adapter only
     * through the listener passed in.
     */
    class VoucherViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener
    ) : BaseRecyclerViewHolder<VoucherTransaction>(view, onViewClickListener) {

        val imgLogo: ImageView = view.findViewById(R.id.image_view)
        val textId: TextView = view.findViewById(R.id.text_tn_id)
        val textMemberId: TextView = view.findViewById(R.id.text_member_id)
        val textMemberName: TextView = view.findViewById(R.id.text_member_name)
        val textName: TextView = view.findViewById(R.id.text_voucher_name)
        val textBalance: TextView = view.findViewById(R.id.text_balance)
        val textDate: TextView = view.findViewById(R.id.text_created_date)

        init {
            val imgType = view.findViewById<AppCompatImageView>(R.id.img_type)
            imgType.setImageDrawable(
                AppCompatResources.getDrawable(
                    imgType.context,
                    R.drawable.ic_favorites_list_icon
                )
            )
            // Set once at creation and never changed by bind, so value rows always show the
            // balance.
            textBalance.visibility = View.VISIBLE

            val imgOptions = view.findViewById<AppCompatImageView>(R.id.img_options)
            imgOptions.setOnClickListener { onClickPerform(it) }
        }

        override fun onBindViewHolder(item: VoucherTransaction, position: Int) {
            textId.text = String.format("%d", item.id)
            textName.text = item.voucher?.name
            textMemberId.text = item.member?.id.toString()
            textMemberName.text = String.format("%s %s", item.member?.firstName ?: "", item.member?.lastName ?: "")
            textBalance.setTextColor(itemView.context.getPointColor(item.isUsed))
            textBalance.text = String.format(
                "%s %s",
                item.currency,
                item.points ?: "0.00"
            )
            textDate.text = item.createdAt

            imgLogo.onBindThumbnailImage(
                item.voucher?.image, RequestOptions()
                    .error(R.drawable.img_error_drawable)
                    .placeholder(R.drawable.img_error_drawable)
                    .centerCrop()
            )
        }
    }

    /**
     * Built with a null click listener and a bind that does nothing, so rows of an unrecognised
     * voucher type show the static empty layout and ignore taps.
     */
    class EmptyVH(
        view : View
    ) : BaseRecyclerViewHolder<VoucherTransaction>(view,null) {

        override fun onBindViewHolder(item: VoucherTransaction, position: Int) {

        }
    }
}
