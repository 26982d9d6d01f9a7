/*
 * A node of a navigation menu tree. Each node holds an id, a title, a drawable resource and a
 * parent id, and it may nest child nodes that make it an expandable submenu. The expanded, checked
 * and count state lives in mutable fields that are set after construction.
 */
package com.lantavel.merchant.dao.model

class NavigationDetail {
    var menuId: Int = 0
    var menuTitle: String? = null
    var menuIconDrawable: Int = 0
    var parentId: Int = 0
    var subNavigationDetailList: List<NavigationDetail>? = null
    var isExpanded: Boolean = false
    var isChecked: Boolean = false
    var count: Int = 0
    var isCheckable: Boolean = false

    /**
     * True only when the child list is non-null and non-empty.
     */
    val isSubMenu: Boolean
        get() = !(null == subNavigationDetailList || subNavigationDetailList!!.isEmpty())


    constructor(menuId: Int, title: String, drawableResId: Int) {
        this.menuId = menuId
        this.menuTitle = title
        this.menuIconDrawable = drawableResId
    }

    constructor(menuId: Int, title: String, drawableResId: Int, checkable: Boolean) {
        this.menuId = menuId
        this.menuTitle = title
        this.menuIconDrawable = drawableResId
        this.isCheckable = checkable
    }
}
