/*
 * Lists entitlement transactions in a RecyclerView. Each row is an EntitlementViewHolder inflated
 * from entitlement_log_item_view_2, and binding fills its text fields and thumbnail from the item
 * at that position. Clicks on a row's options icon go through an OnViewClickListener created for
 * each holder. That listener looks the item up by the clicked position and passes it, with the
 * holder and the view, to the listener given to the constructor.
 */
package com.lantavel.merchant.ui.log.et

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener
import com.makeramen.roundedimageview.RoundedImageView

class ETListAdapter(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<EntitlementTransaction>) :
    BaseRecyclerViewAdapter<EntitlementTransaction, BaseRecyclerViewHolder<EntitlementTransaction>>(
        context,
        onRecyclerViewClickListener
    ) {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<EntitlementTransaction> {
        // The anonymous listener calls getItem when the click happens. It therefore forwards
        // whichever item sits at the reported position at that moment, not the item bound when the
        // holder was created.
        return EntitlementViewHolder(
            parent.inflateView(R.layout.entitlement_log_item_view_2),
            object : OnViewClickListener {
                override fun onViewClick(
                    viewHolder: RecyclerView.ViewHolder,
                    view: View,
                    position: Int
                ) {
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

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<EntitlementTransaction>,
        position: Int
    ) {
        // Binding is handed to the holder's own onBindViewHolder, so the mapping from item fields
        // to views lives in EntitlementViewHolder.
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    inner class EntitlementViewHolder(
        view: View,
        onViewClickListener: OnViewClickListener
    ) :
        BaseRecyclerViewHolder<EntitlementTransaction>(view, onViewClickListener) {

        /**
         * These views are looked up once per holder and reused on every rebind when the row is
         * recycled.
         */
        val imgLogo: ImageView = view.findViewById<RoundedImageView>(R.id.image_view)
        val textId: TextView = view.findViewById<AppCompatTextView>(R.id.text_tn_id)
        val textName: TextView = view.findViewById<AppCompatTextView>(R.id.text_entitlement_name)
        val textMemberName: TextView = view.findViewById<AppCompatTextView>(R.id.text_member_name)
        val textMemberId: TextView = view.findViewById<AppCompatTextView>(R.id.text_member_id)
        val textDate: TextView = view.findViewById<AppCompatTextView>(R.id.text_created_date)

        init {
            // Only the options icon is wired, through a function reference to the base holder's
            // onClickPerform. The rest of the row gets no click listener here.
            view.findViewById<AppCompatImageView>(R.id.img_options).setOnClickListener(::onClickPerform)
        }

        override fun onBindViewHolder(item: EntitlementTransaction, position: Int) {
            // The numeric id is formatted with %d, so an id of 42 shows as "42".
            textId.text = String.format("%d", item.id)
            textName.text = item.entitlement?.name
            textMemberId.text = "${item.member?.id}"
            textMemberName.text = String.format("%s %s", item.member?.firstName, item.member?.lastName)
            textDate.text = item.createdAt

            // The same drawable serves as the placeholder while loading and as the fallback when
            // loading fails. centerCrop fills the rounded image view.
            val requestOptions = RequestOptions()
                .error(R.drawable.img_error_drawable)
                .placeholder(R.drawable.img_error_drawable)
                .centerCrop()

            imgLogo.onBindThumbnailImage(item.entitlement?.image, requestOptions)
        }

    }
}
