/*
 * Shows a three-tab transaction log. onCreate fills a SectionsPagerAdapter with a points voucher
 * list, a value voucher list and an entitlement list, then binds it to a ViewPager and a
 * TabLayout. Tab titles are looked up in TAB_TITLES by page index, so that array's order must
 * match the order in which the fragments are added.
 */
package com.lantavel.merchant.ui.log

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.dao.model.EVoucherType
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.ui.log.et.ETListFragment
import com.lantavel.merchant.ui.log.vt.VTListFragment

class TransactionLogActivity : BaseActivity() {

    companion object {
        /**
         * Index 0 is points, 1 is vouchers and 2 is entitlements. The array's size also sets the
         * page count.
         */
        private val TAB_TITLES = arrayOf(R.string.tab_points, R.string.tab_vouchers, R.string.tab_entitlements)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_log)
        setStatusLightMode()
        setUpToolbar(findViewById(R.id.app_toolbar))

        // Fragments are added before the adapter is attached. getCount reports three pages however
        // many fragments the list holds.
        val sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)
        sectionsPagerAdapter.mFragments.add(VTListFragment.newInstance(EVoucherType.POINTS.name))
        sectionsPagerAdapter.mFragments.add(VTListFragment.newInstance(EVoucherType.VALUE.name))
        sectionsPagerAdapter.mFragments.add(ETListFragment.newInstance())

        val viewPager: ViewPager = findViewById(R.id.view_pager)
        // With three pages, a limit of 3 keeps every tab's fragment alive while swiping.
        viewPager.offscreenPageLimit = 3
        viewPager.adapter = sectionsPagerAdapter
        val tabs: TabLayout = findViewById(R.id.tab_layout)
        tabs.setupWithViewPager(viewPager)
    }

    /**
     * Only the visible page's fragment is moved to RESUMED.
     */
    class SectionsPagerAdapter(private val context: Context, fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var mFragments = ArrayList<Fragment>()


        /**
         * A position beyond the list's size throws IndexOutOfBoundsException.
         */
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return context.resources.getString(TAB_TITLES[position])
        }

        override fun getCount(): Int {
            return TAB_TITLES.size
        }
    }


}
