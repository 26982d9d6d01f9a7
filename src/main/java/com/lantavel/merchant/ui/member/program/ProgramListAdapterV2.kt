/*
 * Shows member programs as RecyclerView rows, each with an image, name, price, validity, voucher
 * and points balances, entitlement count, and an active label or activate prompt. The adapter
 * inflates the same layout for every row and wraps the optional list listener, so a click on a row
 * container reports the current item at that position. Each holder looks up its views once in
 * init. On every bind it sets each view's text, visibility and strike-through again, so a recycled
 * row keeps nothing from its previous item.
 */
package com.lantavel.merchant.ui.member.program

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.extension.convertToNumberFormat
import com.lantavel.merchant.extension.inflateLayout
import com.lantavel.merchant.extension.onBindThumbnailImage
import com.lantavel.merchant.extension.setUnderLine
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener

class ProgramListAdapterV2(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<MemberProgramDetail>?) : BaseRecyclerViewAdapter<MemberProgramDetail, BaseRecyclerViewHolder<MemberProgramDetail>>(context, onRecyclerViewClickListener) {
    override fun onBindViewHolder(viewHolder: BaseRecyclerViewHolder<MemberProgramDetail>, position: Int) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun getItemViewType(position: Int): Int {
        // Only a status of exactly true counts as active, so null and false both give the inactive
        // type; the two types share one layout, so the type only sorts rows into separate recycle
        // pools.
        return if (list[position].status == true) R.id.active_member_program else R.id.in_active_member_program
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<MemberProgramDetail> {
        val view = parent.inflateLayout(R.layout.program_item_view_2)
        return ProgramViewHolder(view, object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                // The item is read at click time by the position the holder reports; with a null
                // listener the click does nothing.
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    class ProgramViewHolder(view: View, viewClickListener: OnViewClickListener?) : BaseRecyclerViewHolder<MemberProgramDetail>(view, viewClickListener) {
        private lateinit var imgBackground: ImageView
        private lateinit var textProgram: TextView
        private lateinit var textCost: TextView
        private lateinit var textDiscountCost: TextView
        private lateinit var textDuration: TextView
        private lateinit var textVouchers: TextView
        private lateinit var textPoints: TextView
        private lateinit var textEntitlements: TextView
        private lateinit var labelActive: TextView
        private lateinit var labelActivate: TextView
        private lateinit var groupActivate: Group

        init {
            // The bundled asset is loaded once per holder and shows until a bind loads the program
            // image over it, with gray if the load fails.
            imgBackground = view.findViewById<AppCompatImageView>(R.id.img_bg).apply {
                this.onBindThumbnailImage("file:///android_asset/program_bg.png", RequestOptions().error(ColorDrawable(Color.GRAY)))
            }
            textProgram = view.findViewById<AppCompatTextView>(R.id.text_program)
            textCost = view.findViewById<AppCompatTextView>(R.id.text_cost)
            textDiscountCost = view.findViewById<AppCompatTextView>(R.id.text_discount_cost)
            textDuration = view.findViewById<AppCompatTextView>(R.id.text_duration)
            textVouchers = view.findViewById<AppCompatTextView>(R.id.text_vouchers)
            textPoints = view.findViewById<AppCompatTextView>(R.id.text_points)
            textEntitlements = view.findViewById<AppCompatTextView>(R.id.text_entitlements)
            labelActive = view.findViewById<AppCompatTextView>(R.id.label_active)
            labelActivate = view.findViewById<AppCompatTextView>(R.id.label_enroll).apply {
                setUnderLine()
            }
            groupActivate = view.findViewById(R.id.group_activate)

            // The row container gets a click handler only when a listener was given, so without
            // one the rows cannot be clicked.
            if (viewClickListener != null) {
                view.findViewById<ConstraintLayout>(R.id.program_container)
                        .setOnClickListener { onClickPerform(view) }
            }
        }

        override fun onBindViewHolder(item: MemberProgramDetail, position: Int) {
            // Placeholder and fallback both use the system dark gray, so a row whose program or
            // image is null shows that color.
            imgBackground.onBindThumbnailImage(item.program?.programImage,
                    RequestOptions()
                            .placeholder(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                            .fallback(ColorDrawable(ContextCompat.getColor(itemView.context, android.R.color.darker_gray)))
                            .error(ColorDrawable(Color.GRAY))
            )
            textProgram.text = item.program?.name

            // A null, empty or unreadable price counts as 0 and shows "Free".
            val cost = item.price?.toDoubleOrNull() ?: 0.0

            // A price of "0", "abc" or null gives 0.0 and the text "Free"; otherwise, for example,
            // "1500" becomes the currency followed by 1500 after number formatting, with decimals
            // cut off by toInt.
            if(cost != 0.0){
                textCost.text = String.format("%s %s", item.currency, cost.toInt().convertToNumberFormat())
            } else {
                textCost.text = String.format("%s", "Free")
            }

            // Status true shows only the active label, false shows only the activate group, and
            // null hides both.
            labelActive.visibility = if (item.status == true) View.VISIBLE else View.GONE
            groupActivate.visibility = if (item.status == false) View.VISIBLE else View.GONE
            // A missing program or validity value shows "0 Days".
            textDuration.text = String.format("%d Days", item.program?.validityDays ?: 0)
            // Balances are shown as received after the currency, with "0" when null.
            textVouchers.text = String.format("%s %s", item.currency, item.voucherBalance ?: "0")
            textPoints.text = String.format("%s %s", item.currency, item.pointsBalance ?: "0")
            textEntitlements.text = String.format("%d", item.entitlementsCount ?: 0)

            // A null, empty or unreadable discount counts as 0, which leaves the price without a
            // discount.
            val discount = (item.discount.orEmpty()).toDoubleOrNull() ?: 0.0
            // Both branches below set the price text again, so the program's free flag and the
            // discount decide what the row finally shows.
            if (item.program?.free == true) {
                textCost.text = String.format("%s", "Free")
                // The strike-through bit is cleared, because a recycled row may still have it from
                // a discounted item.
                textCost.paintFlags = textCost.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                textDiscountCost.visibility = View.GONE
            } else {
                val amount = item.price?.toDoubleOrNull() ?: 0.0
                textCost.text = String.format("%s %s", item.currency, amount.toInt().convertToNumberFormat())
                if (discount > 0.0) {
                    // With price "1500" and discount "200" the discounted text is the currency and
                    // 1300; the difference is cut to an integer, so 99.9 minus 0.5 shows 99.
                    val calculated = (amount - discount).toInt().convertToNumberFormat()
                    textDiscountCost.visibility = View.VISIBLE
                    textDiscountCost.text = String.format("%s %s", item.currency, calculated ?: "")
                    // The original price stays visible but struck through, beside the discounted
                    // one.
                    textCost.paintFlags = textCost.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    // Recycled views may still carry the discounted state of a previous item
                    textDiscountCost.visibility = View.GONE
                    textCost.paintFlags = textCost.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }
            }

        }
    }
}
