/*
 * Shows the programs available to one member and passes a picked program to the hosting activity.
 * On view creation it reads the member id from its arguments, builds the view model, observes the
 * program and error LiveData, then wires the list and pull-to-refresh. Every resume and every pull
 * calls fetchPrograms; the program observer stops the spinner, hands the list to the adapter and
 * rechecks the empty text, while the error observer only stops the spinner and rechecks. Clicks
 * reach MemberProgramActivity only when the fragment is attached to one.
 */
package com.lantavel.merchant.ui.member.program

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.member.MemberProgramDetail
import com.lantavel.merchant.extension.setUpLinearRecyclerView
import com.lantavel.merchant.helper.recyclerview.OnRecyclerViewClickListener
import com.lantavel.merchant.ui.base.BaseFragment

class MemberProgramFragment : BaseFragment() {

    private var mViewModel: MemberProgramVM? = null

    private lateinit var recyclerView: RecyclerView
    private var textEmptyState: TextView? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout

    /**
     * Stays null under any other host, so item clicks then do nothing.
     */
    private var parentActivity: MemberProgramActivity? = null

    /**
     * Stays 0 when no MEMBER_ID argument is given, and 0 is then sent to fetchPrograms.
     */
    private var memberId: Int = 0
    private lateinit var programAdapter: ProgramListAdapterV2


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MemberProgramActivity) {
            parentActivity = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_member_programs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        memberId = arguments?.getInt(MEMBER_ID) ?: 0

        // The factory hands the hosting activity to the view model as its view.
        mViewModel =
            ViewModelProviders.of(this, object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory ignores aClass and always builds a
                // MemberProgramVM; each baseActivity!! throws if the fragment has no base
                // activity.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(aClass: Class<T>): T =
                    MemberProgramVM(baseActivity!!, dataManager) as T
            }).get(MemberProgramVM::class.java).also { it.view = baseActivity!! }

        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added again on the next onViewCreated.
        mViewModel?.memberPrograms?.observe(viewLifecycleOwner, Observer { memberPrograms ->
            updatePrograms(memberPrograms)
        })

        // The adapter is left as it is, so the last loaded list stays on screen after a failed
        // fetch.
        mViewModel?.error?.observe(viewLifecycleOwner, Observer {
            swipeRefreshing(false)
            invalidateEmptyState()
        })

        textEmptyState = requireView().findViewById(R.id.text_empty_state)
        recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_member_programs).apply {
            setUpLinearRecyclerView()
        }

        swipeRefreshLayout = requireView().findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener {
            mViewModel?.fetchPrograms(memberId)
        }

        // This is assigned after the observers are registered, but LiveData only delivers once the
        // view lifecycle is started, which comes after this method returns.
        programAdapter = ProgramListAdapterV2(view.context, onItemClickListener)
        recyclerView.adapter = programAdapter
    }

    override fun onResume() {
        super.onResume()
        // Programs are reloaded on every resume, including a return from the payment screen.
        refreshFragment()
    }

    /**
     * Turns the spinner on; whichever observer fires first turns it off.
     */
    fun refreshFragment() {
        swipeRefreshing(true)
        mViewModel?.fetchPrograms(memberId)
    }

    private fun updatePrograms(programs: List<MemberProgramDetail>) {
        swipeRefreshing(false)
        programAdapter.addItems(programs)
        invalidateEmptyState()
    }

    private val onItemClickListener = object : OnRecyclerViewClickListener<MemberProgramDetail> {
        override fun onItemViewClick(
            obj: MemberProgramDetail,
            holder: RecyclerView.ViewHolder,
            view: View,
            position: Int
        ) {
            // Only a status exactly equal to false opens the program; any other value ignores the
            // click.
            if (obj.status == false)
                parentActivity?.onClickProgram(obj)
        }
    }

    private fun invalidateEmptyState() {
        // Runs one second later on the thread that created the Handler, so the text reflects the
        // adapter count at that moment: 0 items shows it, 3 items hides it.
        Handler().postDelayed({
            textEmptyState?.isVisible = programAdapter.itemCount == 0
        }, 1000)
    }

    private fun swipeRefreshing(refresh: Boolean) {
        swipeRefreshLayout.isRefreshing = refresh
    }

    companion object {
        const val MEMBER_ID = "member_id"

        /**
         * With the default empty Bundle, memberId stays 0.
         */
        fun newInstance(bundle: Bundle = Bundle()): MemberProgramFragment =
            MemberProgramFragment().apply {
                arguments = bundle
            }
    }
}
