/*
 * Holds a benefit bundle: lists of EntityVoucher for points and vouchers, entitlements, and the
 * related merchant detail.
 */
package com.lantavel.merchant.dao.model.model

import com.lantavel.merchant.dao.model.user.MerchantDetail

class EntityBenefit {
    var points: List<EntityVoucher>? = null
    var vouchers: List<EntityVoucher>? = null
    var entitlements: List<EntityEntitlement>? = null
    var merchantDetail: MerchantDetail? = null
}
