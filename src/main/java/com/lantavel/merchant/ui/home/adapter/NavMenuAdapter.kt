/*
 * Shows a navigation menu where getItemViewType sorts each NavigationDetail into a submenu header,
 * a checkable switch item or a plain item. All three types use the same layout. Each NavViewHolder
 * keeps the view type it was created with and reports clicks back to the adapter through
 * NavMenuClickListener. The adapter then flips a header's isExpanded flag, or passes item clicks
 * to the optional OnRecyclerViewClickListener. Holders read adapterPosition when clicked and drop
 * clicks once they are no longer bound.
 */
package com.lantavel.merchant.ui.home.adapter

import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.NavigationDetail
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewAdapter
import com.lantavel.merchant.helper.recyclerview.BaseRecyclerViewHolder
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener

import android.content.Context

class NavMenuAdapter(
    context: Context,
    onRecyclerViewClickListener: OnRecyclerViewClickListener<NavigationDetail>?
) :
    BaseRecyclerViewAdapter<NavigationDetail, BaseRecyclerViewHolder<NavigationDetail>>(
        context,
        onRecyclerViewClickListener
    ),
    NavMenuClickListener {

    /**
     * isSubMenu is tested first, so an item with isSubMenu and isCheckable both true becomes
     * MENU_TYPE (1), not MENU_ITEM_SWITCH_TYPE (3).
     */
    override fun getItemViewType(position: Int): Int {
        val menuItem = getItem(position)
        return when {
            menuItem.isSubMenu -> MENU_TYPE
            menuItem.isCheckable -> MENU_ITEM_SWITCH_TYPE
            else -> MENU_ITEM_TYPE
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseRecyclerViewHolder<NavigationDetail> {
        // viewType only changes click routing in NavViewHolder, not the inflated layout.
        val view = inflater.inflate(R.layout.nav_menu_item_view, parent, false)
        // The adapter passes itself as the listener, so holder clicks come back to onMenuClick and
        // onMenuItemClick.
        return NavViewHolder(view, viewType, this)
    }

    override fun onBindViewHolder(
        viewHolder: BaseRecyclerViewHolder<NavigationDetail>,
        position: Int
    ) {
        viewHolder.onBindViewHolder(getItem(position), position)
    }

    override fun onMenuClick(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val menuItem = getItem(position)
        // The flag is stored on the model, so a later bind restores it through setExpanded.
        menuItem.isExpanded = !menuItem.isExpanded
        (viewHolder as NavViewHolder).setExpanded(menuItem.isExpanded)
    }

    override fun onMenuItemClick(
        viewHolder: RecyclerView.ViewHolder,
        parent: ViewGroup,
        view: View,
        position: Int
    ) {
        // Does nothing when the adapter was built with a null listener.
        onRecyclerViewClickListener?.onItemViewClick(
            getItem(position),
            viewHolder,
            view,
            position
        )
    }

    /**
     * Binds one menu row and turns row taps and switch changes into NavMenuClickListener calls
     * chosen by its fixed viewType.
     */
    class NavViewHolder(
        view: View,
        private val viewType: Int,
        private val navMenuClickListener: NavMenuClickListener
    ) : BaseRecyclerViewHolder<NavigationDetail>(view, null),
        CompoundButton.OnCheckedChangeListener {

        private val menuIcon: ImageView = view.findViewById(R.id.menu_icon)
        private val menuTitle: TextView = view.findViewById(R.id.menu_title)

        /**
         * These mirror the bound item's flags and are rewritten on every bind.
         */
        private var expanded = false
        private var subMenuAvail = false
        private var checkable = false

        init {
            // The whole row is the click target for every view type.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onNavItemClick(v)
                }
            })
        }

        fun setExpanded(expanded: Boolean) {
            this.expanded = expanded
        }

        fun setSubMenuAvail(checkable: Boolean, subMenuAvail: Boolean) {
            this.checkable = checkable
            this.subMenuAvail = subMenuAvail
        }

        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Only changes the user pressed are handled, so setting the checked state from code
            // triggers no callback.
            if (!buttonView.isPressed) return
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                // Holder is no longer bound: undo the user's toggle
                buttonView.isChecked = !isChecked
                return
            }
            // Only switch rows forward checked changes; other types ignore them.
            when (viewType) {
                MENU_ITEM_SWITCH_TYPE -> navMenuClickListener.onMenuItemClick(
                    this,
                    itemView as ViewGroup,
                    buttonView,
                    position
                )
            }
        }

        private fun onNavItemClick(view: View) {
            // adapterPosition is NO_POSITION while the holder is detached or its item is being
            // removed, and such clicks are dropped.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }

            when (viewType) {
                // Header taps only toggle expansion and never reach the outer listener.
                MENU_TYPE -> navMenuClickListener.onMenuClick(this, position)
                MENU_ITEM_TYPE -> navMenuClickListener.onMenuItemClick(
                    this,
                    itemView as ViewGroup,
                    view,
                    position
                )
                // A tap on a switch row is sent like a plain item click, with the row view instead
                // of the switch.
                MENU_ITEM_SWITCH_TYPE -> navMenuClickListener.onMenuItemClick(
                    this,
                    itemView as ViewGroup,
                    view,
                    position
                )
            }
        }

        override fun onBindViewHolder(item: NavigationDetail, position: Int) {
            with(itemView) {
                // The clicked itemView then carries the menu's id.
                id = item.menuId
                setExpanded(item.isExpanded)
                setSubMenuAvail(item.isCheckable, item.isSubMenu)
                menuTitle.text = item.menuTitle

                // Values of zero or below mean no icon, so 0 clears the image.
                val iconResId = item.menuIconDrawable
                try {
                    menuIcon.setImageDrawable(
                        if (iconResId > 0) {
                            ContextCompat.getDrawable(context, iconResId)
                        } else {
                            null
                        }
                    )

                } catch (e: Resources.NotFoundException) {
                    // An id with no matching resource leaves the icon blank instead of failing the
                    // bind.
                    menuIcon.setImageDrawable(null)
                }
            }
        }

    }

    /**
     * The adapter and the holders share these type codes, and the when branches need them to stay
     * distinct.
     */
    companion object {
        val MENU_TYPE = 1
        val MENU_ITEM_TYPE = 2
        val MENU_ITEM_SWITCH_TYPE = 3
    }
}
