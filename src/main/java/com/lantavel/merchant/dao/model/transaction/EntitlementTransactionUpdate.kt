/*
 * Models a reply to an entitlement transaction change: a message, an EntitlementTransaction under
 * data, and metadata, each nullable when the JSON key is absent.
 */
package com.lantavel.merchant.dao.model.transaction

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata
import com.lantavel.merchant.dao.model.entitlement.EntitlementTransaction

class EntitlementTransactionUpdate(
    @SerializedName("message") var message: String?,
    @SerializedName("data") var data: EntitlementTransaction?,
    @SerializedName("metadata") var metadata: Metadata?,
)
