/*
 * Shows a list of reward groups, where each row has a title and a nested vertical list of
 * vouchers, points or entitlements. getItemViewType maps each RewardModel's type string to a view
 * type. onCreateViewHolder then picks the matching holder and click listener, and onBindViewHolder
 * casts the item to the payload type that holder expects. Each holder builds a new nested adapter
 * on every bind and passes it the listener. A tap in a nested list starts
 * RedeemTransactionActivity for a result. The context given to the constructor must be an
 * Activity, because every listener casts it to one before launching.
 */
package com.lantavel.merchant.ui.reward

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.reward.EntitlementInfo
import com.lantavel.merchant.dao.model.reward.RewardModel
import com.lantavel.merchant.dao.model.reward.VoucherInfo
import com.lantavel.merchant.extension.inflateView
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener
import com.lantavel.merchant.ui.transaction.redeem.RedeemTransactionActivity

/**
 * Items are RewardModel with any payload type, and the real payload type is recovered by casts in
 * onBindViewHolder, chosen by which holder class is being bound.
 */
class RewardListAdapter(context: Context) : BaseRecyclerViewAdapter<RewardModel<out Any>, RecyclerView.ViewHolder>(context, null) {

    /**
     * This click listener implementation will open redeeming transaction screen.
     */
    private val onVoucherClickListener = object : OnRecyclerViewClickListener<VoucherInfo> {
        // Sends the voucher's id as "_id", the whole voucher as "detail" and "vouchers" as
        // "redeem_type". The result comes back to the host activity under REQ_REDEEM_CODE. If the
        // context is not an Activity, the cast throws ClassCastException.
        override fun onItemViewClick(obj: VoucherInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            val intent = Intent(context, RedeemTransactionActivity::class.java)
            intent.putExtra("_id", obj.id)
            intent.putExtra("detail", obj)
            intent.putExtra("redeem_type", "vouchers")
            (context as Activity).startActivityForResult(intent, RewardListActivity.REQ_REDEEM_CODE)
        }
    }

    /**
     * This click listener implementation will open redeeming transaction screen.
     */
    private val onPointClickListener = object : OnRecyclerViewClickListener<VoucherInfo> {
        // Same as the voucher listener except that "redeem_type" is "points". Point entries are
        // also VoucherInfo objects.
        override fun onItemViewClick(obj: VoucherInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            val intent = Intent(context, RedeemTransactionActivity::class.java)
            intent.putExtra("_id", obj.id)
            intent.putExtra("detail", obj)
            intent.putExtra("redeem_type", "points")
            (context as Activity).startActivityForResult(intent, RewardListActivity.REQ_REDEEM_CODE)
        }
    }

    /**
     * This click listener implementation will open redeeming transaction screen.
     */
    private val onEntitlementClickListener = object: OnRecyclerViewClickListener<EntitlementInfo> {
        override fun onItemViewClick(obj: EntitlementInfo, holder: RecyclerView.ViewHolder, view: View, position: Int) {
            val intent = Intent(context, RedeemTransactionActivity::class.java)
            // Entitlements send memberEntitlementId as "_id", not a plain id field.
            intent.putExtra("_id", obj.memberEntitlementId)
            intent.putExtra("detail", obj)
            intent.putExtra("redeem_type", "entitlements")
            (context as Activity).startActivityForResult(intent, RewardListActivity.REQ_REDEEM_CODE)
        }
    }

    // View types: 1 = vouchers, 2 = points, 3 = entitlements
    override fun getItemViewType(position: Int) : Int {
        // For example, an item whose type is "points" gets POINT_TYPE. Any other string falls back
        // to the base view type, and onCreateViewHolder throws for that unless it happens to equal
        // one of the three constants.
        return when(getItem(position).type) {
            "points" -> RewardModel.POINT_TYPE
            "vouchers" -> RewardModel.VOUCHER_TYPE
            "entitlements" -> RewardModel.ENTITLEMENT_TYPE
            else -> super.getItemViewType(position)
        }
    }

    /**
     * All three holders inflate the same layout. They differ only in the nested adapter they build
     * and the listener they receive.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder = when(viewType) {
        RewardModel.VOUCHER_TYPE -> VoucherItemViewHolder(parent.inflateView(R.layout.rewards_item_view), onRecyclerViewClickListener = onVoucherClickListener)
        RewardModel.POINT_TYPE -> PointItemViewHolder(parent.inflateView(R.layout.rewards_item_view), onRecyclerViewClickListener = onPointClickListener)
        RewardModel.ENTITLEMENT_TYPE -> EntitlementItemViewHolder(parent.inflateView(R.layout.rewards_item_view), onRecyclerViewClickListener = onEntitlementClickListener)
        else -> throw IllegalArgumentException("view type not found")
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The generic casts are unchecked at runtime. A list whose contents don't match its type
        // string therefore fails later, inside the nested adapter, and not on these lines.
        if(viewHolder is VoucherItemViewHolder) {
            viewHolder.onBindViewHolder(getItem(position) as RewardModel<VoucherInfo>, position)
        } else if(viewHolder is PointItemViewHolder) {
            viewHolder.onBindViewHolder(getItem(position) as RewardModel<VoucherInfo>, position)
        } else if(viewHolder is EntitlementItemViewHolder) {
            viewHolder.onBindViewHolder(getItem(position) as RewardModel<EntitlementInfo>, position)
        }
    }

    /**
     * This inner class handle vouchers item
     */
    inner class VoucherItemViewHolder(view: View, onViewClickListener: OnViewClickListener? = null
                                              , private val onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherInfo>)
        : BaseRecyclerViewHolder<RewardModel<VoucherInfo>>(view, onViewClickListener) {

        /**
         * Both views are looked up once per holder and reused each time the holder is recycled.
         */
        private val textTitle : TextView = view.findViewById(R.id.text_title)
        private val recyclerView : RecyclerView = view.findViewById(R.id.rv_nested)

        override fun onBindViewHolder(item: RewardModel<VoucherInfo>, position: Int) {
            textTitle.text = item.title
            with(recyclerView) {
                // A new layout manager and a new nested adapter are created on every bind. A
                // recycled row therefore drops the previous group's nested list and its scroll
                // position.
                layoutManager = LinearLayoutManager(itemView.context)
                setHasFixedSize(true)
                val adapter = RedeemVoucherAdapter(context, onRecyclerViewClickListener)
                // The items are added before the adapter is attached, so the nested list shows the
                // full group on its first layout.
                adapter.addItems(item.list)
                this.adapter = adapter
            }
        }
    }

    /**
     * This inner class handle points item
     */
    inner class PointItemViewHolder(view: View, onViewClickListener: OnViewClickListener? = null
                                            , private val onRecyclerViewClickListener: OnRecyclerViewClickListener<VoucherInfo>)
        : BaseRecyclerViewHolder<RewardModel<VoucherInfo>>(view, onViewClickListener) {

        private val textTitle : TextView = view.findViewById(R.id.text_title)
        private val recyclerView : RecyclerView = view.findViewById(R.id.rv_nested)

        override fun onBindViewHolder(item: RewardModel<VoucherInfo>, position: Int) {
            textTitle.text = item.title
            with(recyclerView) {
                layoutManager = LinearLayoutManager(itemView.context)
                setHasFixedSize(true)
                // Point rows use RedeemPointAdapter over the same VoucherInfo items that the
                // voucher rows use.
                val adapter = RedeemPointAdapter(context, onRecyclerViewClickListener)
                adapter.addItems(item.list)
                this.adapter = adapter
            }
        }
    }

    /**
     * This inner class handle entitlement item
     */
    inner class EntitlementItemViewHolder(view: View, onViewClickListener: OnViewClickListener? = null
                                            , private val onRecyclerViewClickListener: OnRecyclerViewClickListener<EntitlementInfo>)
        : BaseRecyclerViewHolder<RewardModel<EntitlementInfo>>(view, onViewClickListener) {

        private val textTitle : TextView = view.findViewById(R.id.text_title)
        private val recyclerView : RecyclerView = view.findViewById(R.id.rv_nested)

        override fun onBindViewHolder(item: RewardModel<EntitlementInfo>, position: Int) {
            textTitle.text = item.title
            with(recyclerView) {
                layoutManager = LinearLayoutManager(itemView.context)
                setHasFixedSize(true)
                // Entitlement rows pass the entitlement listener, so taps there send
                // memberEntitlementId as "_id".
                val adapter = RedeemEntitlementAdapter(context, onRecyclerViewClickListener)
                adapter.addItems(item.list)
                this.adapter = adapter
            }
        }
    }
}
