package com.lantavel.merchant.ui.reward

import com.lantavel.merchant.dao.model.reward.RewardModel
import com.lantavel.merchant.mvvm.IBaseView

/**
 * Interface contract between activity and view model that will establish one contract against another.
 */
interface RewardListContract {
    interface View: IBaseView {

        /**
         * Called when loading fails, so the view can show its empty state.
         */
        fun invalidateEmptyState()

        /**
         * Items mix reward types, each tagged by its type string.
         */
        fun loadRewards(list: List<RewardModel<out Any>>)

        fun swipeRefreshing(refreshing: Boolean)
    }
}
