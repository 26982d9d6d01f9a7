/*
 * Recycler adapter that shows each MasterData item's value in a text view and highlights the
 * active filter keyword in the accent color. Taps on the text are passed to the click listener
 * along with the item at the tapped position. filter rebuilds the shown list from backupList by
 * case-insensitive substring matching, then refreshes the whole view.
 */
package com.lantavel.merchant.helper.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.helper.recyclerview.OnViewClickListener
import com.lantavel.merchant.utils.ColorUtil

import java.util.Locale

class MasterListAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<MasterData>?
) : BaseRecyclerViewAdapter<MasterData, RecyclerView.ViewHolder>(context, onRecyclerViewClickListener) {

    private val mAccentColor = ColorUtil.getAttributeColor(context, R.attr.colorAccent)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MasterViewHolder(inflater.inflate(R.layout.master_list_item_1, parent, false), object : OnViewClickListener {
            override fun onViewClick(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
                onRecyclerViewClickListener?.onItemViewClick(getItem(position), viewHolder, view, position)
            }
        })
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val h = viewHolder as MasterViewHolder
        val data = getItem(position)
        val text: String? = data.value

        val f = filter
        // When a filter is set, ColorUtil styles the text with the accent color. Otherwise plain
        // text is set, which replaces any span a recycled holder still shows.
        if(f != null && f.isNotEmpty()) {
            h.text1.setText(ColorUtil.getSpanText(text ?: "", filter!!, mAccentColor), TextView.BufferType.SPANNABLE)
        } else {
            h.text1.text = text
        }
    }

    fun filter(keyword: String) {
        // Lowercases with the default locale and trims characters at or below space, so "  Rice "
        // becomes "rice".
        this.filter = keyword.lowercase(Locale.getDefault()).trim { it <= ' ' }

        list.clear()
        if(filter.isNullOrEmpty()) {
            list.addAll(backupList)
        } else {
            // With the filter "ric", an item valued "Brown RICE" is kept. An item with a null
            // value is compared as empty and dropped.
            for (data in backupList) {
                val text = data.value?.lowercase(Locale.getDefault()) ?: ""
                if(text.contains(filter!!)) {
                    list.add(data)
                }
            }
        }
        notifyDataSetChanged()
    }

    class MasterViewHolder(itemView: View, private val onViewClickListener: OnViewClickListener?): RecyclerView.ViewHolder(itemView) {
        var text1: TextView = itemView.findViewById(android.R.id.text1)

        init {
            text1.setOnClickListener { view ->
                onItemClick(view)
            }
        }

        private fun onItemClick(view: View) {
            // A holder that is no longer bound to a position reports NO_POSITION, so that tap is
            // ignored.
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                onViewClickListener?.onViewClick(this, view, position)
            }
        }
    }
}
