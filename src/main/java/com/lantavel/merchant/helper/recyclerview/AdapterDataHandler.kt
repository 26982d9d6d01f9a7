/*
 * Declares the item operations a list adapter exposes: adding, reading, replacing and removing
 * items by value or by position.
 */
package com.lantavel.merchant.helper.recyclerview

interface AdapterDataHandler<T> {
    fun addItem(t: T)
    fun addItemAt(position: Int, t: T)
    fun addItems(tList: List<T>)
    fun addAllItem(tList: List<T>)
    fun getItem(position: Int): T
    fun getItems(): List<T>
    fun removeAll()
    fun removeItemAt(position: Int)
    fun removeItem(t: T)
    fun updateAt(position: Int, t: T)
}
