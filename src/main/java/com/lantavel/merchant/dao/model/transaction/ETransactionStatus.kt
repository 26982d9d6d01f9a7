/*
 * Lists transaction states, each paired with a fixed string in value.
 */
package com.lantavel.merchant.dao.model.transaction

enum class ETransactionStatus(val value: String) {
    ACTIVE("Active"),
    REDEEMED("Redeemed"),
    REVERTED("Reverted");


}
