package com.lantavel.merchant.custom

/**
 * A tab of a pager: its id and the title shown on the tab.
 */
class TabItem(val tabId: Int, val tabTitle: String)
