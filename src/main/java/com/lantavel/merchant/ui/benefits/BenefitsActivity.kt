/*
 * Shows the benefits screen: a toolbar above a tab strip and a swipeable pager with three pages
 * for vouchers, points and entitlements. onCreate inflates the layout, links the TabLayout to the
 * ViewPager, then builds the nested adapter and hands it to the pager. The adapter's page titles
 * supply the tab labels.
 */
package com.lantavel.merchant.ui.benefits

import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lantavel.merchant.R
import com.lantavel.merchant.custom.TabItem
import com.lantavel.merchant.ui.base.BaseActivity
import com.lantavel.merchant.utils.StyleUtil

class BenefitsActivity : BaseActivity() {
    private var pagerAdapter: PagerAdapter? = null
    private lateinit var mViewPager: ViewPager
    private lateinit var mTabLayout: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefits)
        StyleUtil.statusBarLightMode(this, true)

        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setUpToolbar(toolbar)

        // view pager
        mViewPager = findViewById(R.id.view_pager)
        mTabLayout = findViewById(R.id.tab_layout)
        // The tabs can be linked before the adapter is set because setupWithViewPager listens for
        // adapter changes. It rebuilds the tabs once the adapter below is attached.
        mTabLayout.setupWithViewPager(mViewPager)
        if (pagerAdapter == null) {
            // Pages take their position from the order of the calls, so vouchers is page 0, points
            // is 1 and entitlements is 2.
            pagerAdapter = PagerAdapter(supportFragmentManager).apply {
                addFragment(EntityVoucherFragment.newInstance(), TabItem(R.id.item_vouchers, getString(R.string.vouchers)))
                addFragment(EntityPointFragment.newInstance(), TabItem(R.id.item_points, getString(R.string.points)))
                addFragment(EntityEntitlementFragment.newInstance(), TabItem(R.id.item_entitlements, getString(R.string.entitlements)))
            }
        }
        mViewPager.adapter = pagerAdapter
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed, and the
     * neighbouring pages go no further than started.
     */
    class PagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<TabItem>()
        /**
         * Adds to both lists together so they stay the same length and one position indexes both.
         * Only the tabTitle of each TabItem is read.
         */
        fun addFragment(fragment: Fragment, title: TabItem) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mFragmentTitles[position].tabTitle
        }
    }
}
