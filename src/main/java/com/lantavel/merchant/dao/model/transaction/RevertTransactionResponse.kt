/*
 * Models the reply to reverting a transaction: metadata plus a data block that holds the reverted
 * transaction and a new transaction.
 */
package com.lantavel.merchant.dao.model.transaction

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.voucher.VoucherTransaction

class RevertTransactionResponse {

    @Expose
    @SerializedName("metadata")
    var metadata: Metadata? = null

    @Expose
    @SerializedName("data")
    var data: Data? = null

    inner class Data {
        @Expose
        @SerializedName("reverted_transaction")
        var revertedTransaction: VoucherTransaction? = null

        @Expose
        @SerializedName("new_transaction")
        var newTransaction: VoucherTransaction? = null
    }
}
