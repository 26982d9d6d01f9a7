/*
 * Each test fills a MasterListAdapter whose rows take their index as id, edits it while a filter
 * may be applied, then clears the filter or watches the notifications to see what survives in the
 * full list.
 */
package com.lantavel.merchant.helper.dialog

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.MasterData
import com.lantavel.merchant.support.AppTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Adding and removing rows keeps the full list the filter rebuilds from in step. */
class MasterListAdapterTest : AppTest() {

    private fun adapter(vararg values: String) =
        MasterListAdapter(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null)
            .apply { addItems(values.mapIndexed { i, v -> MasterData(i, v, true) }) }

    private fun MasterListAdapter.shown() = getItems().map { it.value }

    @Test
    fun removingAFilteredRowKeepsTheOthers() {
        val adapter = adapter("Austria", "Belgium", "Chile")
        // Only Chile matches, so position 0 of the shown rows is Chile, not Austria.
        adapter.filter("chi")
        adapter.removeItemAt(0)
        adapter.filter("")
        assertEquals(listOf("Austria", "Belgium"), adapter.shown())
    }

    @Test
    fun anInsertedRowOutlivesTheFilter() {
        val adapter = adapter("Austria", "Belgium")
        // Inserted at the front of the shown rows; clearing the filter must still list it first.
        adapter.addItemAt(0, MasterData(9, "Zambia", true))
        adapter.filter("")
        assertEquals(listOf("Zambia", "Austria", "Belgium"), adapter.shown())
    }

    @Test
    fun removingARowTellsTheListItIsGone() {
        val adapter = adapter("Austria", "Belgium", "Chile")
        val removed = mutableListOf<Int>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += positionStart }
        })
        // getItem(1) is Belgium, so one removal at position 1 is the only notification expected.
        adapter.removeItem(adapter.getItem(1))
        assertEquals(listOf(1), removed)
    }
}
