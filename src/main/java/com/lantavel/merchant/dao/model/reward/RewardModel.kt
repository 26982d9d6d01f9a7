/*
 * Generic titled list of rewards of one kind. The string keys match RewardDetail's JSON names, and
 * the ints 1 to 3 number the three kinds.
 */
package com.lantavel.merchant.dao.model.reward

class RewardModel<T : Any> {

    companion object {
        const val VOUCHERS = "vouchers"
        const val POINTS = "points"
        const val ENTITLEMENTS = "entitlements"

        const val VOUCHER_TYPE = 1
        const val POINT_TYPE = 2
        const val ENTITLEMENT_TYPE = 3
    }

    var title: String? = null
    var type: String? = null
    var list: MutableList<T> =  arrayListOf()
}
