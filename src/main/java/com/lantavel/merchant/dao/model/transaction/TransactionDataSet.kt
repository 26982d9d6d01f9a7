/*
 * Groups entitlement and voucher transactions in one holder; each list stays null, not empty,
 * until it is assigned.
 */
package com.lantavel.merchant.dao.model.transaction

import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction

class TransactionDataSet {
    var entitleTransactions: List<EntitlementTransaction>? = null
    var voucherTransactions: List<VoucherTransaction>? = null
}
