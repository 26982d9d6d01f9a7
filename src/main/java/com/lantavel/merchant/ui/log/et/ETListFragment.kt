/*
 * Shows a pull-to-refresh list of entitlement transactions and lets the user open one for editing.
 * On view creation it gets an ETListVM, turns the refresh spinner on and starts a fetch, then
 * observes the VM's list and error LiveData. A list goes to the adapter, and either outcome stops
 * the spinner and updates the empty-state text. Tapping a row opens a popup menu whose edit item
 * starts EditTransactionActivity for a result. A RESULT_OK answer empties the adapter and fetches
 * again.
 */
package com.lantavel.merchant.ui.log.et

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.exception.ApiServiceException
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseFragment
import com.lantavel.merchant.ui.transaction.edit.EditTransactionActivity

class ETListFragment : BaseFragment() {

    private lateinit var listAdapter: ETListAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var textEmptyState: TextView
    private lateinit var mViewModel: ETListVM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_transaction, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        textEmptyState = requireView().findViewById(R.id.text_empty_state)
        textEmptyState.text = getString(R.string.msg_empty_log)

        // The factory runs only when this fragment has no ETListVM yet, but the also block runs
        // every time, so a VM that outlives the view still gets the current activity as its view.
        mViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return ETListVM(baseActivity!!, dataManager) as T
            }
        }).get(ETListVM::class.java).also { it.view = baseActivity!! }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener({ mViewModel.fetchTransactions() })

        listAdapter = ETListAdapter(requireContext(), recyclerViewClickListener)
        recyclerView = requireView().findViewById(R.id.recycler_view)
        recyclerView.setUpLinearRecyclerView()
        recyclerView.adapter = listAdapter

        // The spinner is switched on before the first fetch so it shows during the initial load;
        // only the two observers below switch it off.
        swipeRefreshing(true)
        mViewModel.fetchTransactions()

        // Registering after the fetch starts is fine because results arrive later on the main
        // thread, and LiveData also replays the latest list when a recreated view subscribes.
        mViewModel.list.observe(viewLifecycleOwner, Observer<List<EntitlementTransaction>> {
            loadTransactions(it!!)
            swipeRefreshing(false)
        })

        // An error leaves the adapter untouched, so the empty text shows only when no rows were
        // loaded before, e.g. a failed first load with 0 items.
        mViewModel.error.observe(viewLifecycleOwner, Observer<ApiServiceException> {
            swipeRefreshing(false)
            invalidateEmptyState()
        })

    }

    private val recyclerViewClickListener: OnRecyclerViewClickListener<EntitlementTransaction>

    /**
     * The listener is assigned in init because the property has no initializer, and it must exist
     * before onViewCreated passes it to ETListAdapter.
     */
    init {
        this.recyclerViewClickListener = object : OnRecyclerViewClickListener<EntitlementTransaction> {
            override fun onItemViewClick(obj: EntitlementTransaction, holder: RecyclerView.ViewHolder, view: View, position: Int) {

                val context = baseActivity!!
                val menu = PopupMenu(context, view)

                // The popup holds a single edit entry, anchored to the tapped row's view.
                menu.menu
                        .add(Menu.NONE, R.id.edit_transaction, 2, R.string.edit_transaction)
                        .setIcon(AppCompatResources.getDrawable(baseActivity!!, R.drawable.ic_edit_svg))

                menu.setOnMenuItemClickListener { item ->
                    if (item.itemId == R.id.edit_transaction) {
                        val intent = Intent(baseActivity!!, EditTransactionActivity::class.java)
                        // A null id is sent as 0. The whole transaction goes in details, and
                        // R.id.entitlement_type_id is sent as transaction_type.
                        intent.putExtra("_id", obj.id ?: 0)
                        intent.putExtra("details", obj)
                        intent.putExtra("transaction_type", R.id.entitlement_type_id)
                        startActivityForResult(intent, REQ_REFRESH_ENTITLEMENT)
                    }
                    // Returns true for every item, so any click counts as handled.
                    true
                }

                menu.show()
            }
        }
    }

    private fun loadTransactions(list: List<EntitlementTransaction>) {
        listAdapter.addItems(list)
        invalidateEmptyState()
    }

    private fun swipeRefreshing(active: Boolean) {
        swipeRefreshLayout.isRefreshing = active
    }

    private fun invalidateEmptyState() {
        // GONE when the adapter holds any row and VISIBLE at zero, e.g. an empty fetched list
        // shows the message.
        textEmptyState.visibility = if (listAdapter.itemCount > 0) View.GONE else View.VISIBLE
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled results leave the list unchanged.
        if (requestCode == REQ_REFRESH_ENTITLEMENT && resultCode == Activity.RESULT_OK) {
            // Rows are cleared first because the list observer only calls addItems with the
            // refetched data.
            listAdapter.removeAll()
            mViewModel.fetchTransactions()
        }
    }

    companion object {

        /**
         * The request code for the edit screen, checked in onActivityResult.
         */
        private val REQ_REFRESH_ENTITLEMENT = 0x00000011

        @JvmStatic
        fun newInstance(): ETListFragment {
            // The fragment takes no arguments, so the bundle stays empty.
            val args = Bundle()
            val fragment = ETListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
