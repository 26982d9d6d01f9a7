package com.lantavel.merchant.helper.recyclerview

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

/**
 * Base RecyclerView.Adapter class. It helps to add item, update item, remove item, reset
 * list and many more reusable function.
 */
abstract class BaseRecyclerViewAdapter<T, VH : RecyclerView.ViewHolder> :
    RecyclerView.Adapter<VH>, AdapterDataHandler<T> {
    protected var context: Context
    protected val inflater: LayoutInflater
    protected var onRecyclerViewClickListener: OnRecyclerViewClickListener<T>? = null

    /**
     * it is the filter list, holding the items currently displayed.
     */
    protected var list: MutableList<T> = ArrayList()

    /**
     * it is a backup list of the added items, kept while a filter or search operation
     * narrows the displayed list.
     */
    val backupList: MutableList<T> = ArrayList()
    protected var filter: String? = null
    var filterType = 0
    var sectionListener: Any? = null

    constructor(context: Context) {
        this.context = context
        // The inflater is fetched once from the given context and reused for every view this
        // adapter creates.
        inflater = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
    }

    constructor(context: Context, onRecyclerViewClickListener: OnRecyclerViewClickListener<T>?) : this(context) {
        this.onRecyclerViewClickListener = onRecyclerViewClickListener
    }

    override fun getItemCount(): Int {
        // Counts only the displayed list, so items held back by a filter stay invisible to the
        // RecyclerView.
        return list!!.size
    }

    override fun onBindViewHolder(viewHolder: VH, position: Int) {}

    override fun addItem(t: T) {
        list!!.add(t)
        backupList.add(t)
        // The new item sits last, so its position is itemCount - 1; adding to three items gives
        // position 3.
        notifyItemInserted(itemCount - 1)
    }

    override fun addItemAt(position: Int, t: T) {
        list!!.add(position, t)
        backupList.add(position, t)
        notifyItemInserted(position)
    }

    /**
     * Both lists are cleared first so addAllItem replaces the old contents instead of appending to
     * them.
     */
    override fun addItems(tList: List<T>) {
        backupList.clear()
        list!!.clear()
        addAllItem(tList)
    }

    override fun addAllItem(tList: List<T>) {
        backupList.addAll(tList)
        list!!.addAll(tList)
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): T {
        return list!![position]
    }

    override fun getItems(): List<T> {
        return list
    }

    override fun removeAll() {
        list!!.clear()
        backupList.clear()
        notifyDataSetChanged()
    }

    override fun removeItemAt(position: Int) {
        backupList.remove(list!!.removeAt(position))
        notifyItemRemoved(position)
    }

    override fun removeItem(t: T) {
        // The index is read before removal so the removed slot can be notified; an absent item
        // leaves both lists untouched.
        val index = list!!.indexOf(t)
        if (index == -1) return
        list!!.remove(t)
        backupList.remove(t)
        notifyItemRemoved(index)
    }

    fun setFilterKeyword(filterKeyword: String) {
        filter = filterKeyword
    }

    /**
     * Replaces only the displayed list; backupList keeps the full set to restore from after
     * filtering.
     */
    fun addFilterItems(list: List<T>) {
        this.list!!.clear()
        this.list!!.addAll(list)
        notifyDataSetChanged()
    }

    fun updateUI() {}

    override fun updateAt(position: Int, t: T) {
        // The position must already exist; this replaces the item and never inserts.
        list!![position] = t
        notifyItemChanged(position)
    }
}
