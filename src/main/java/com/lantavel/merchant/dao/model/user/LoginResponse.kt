/*
 * Models the login reply: metadata plus a BranchData payload under data, both nullable.
 */
package com.lantavel.merchant.dao.model.user

import com.google.gson.annotations.SerializedName
import com.lantavel.merchant.dao.model.Metadata

data class LoginResponse(
    @SerializedName("metadata") var metadata: Metadata?,
    @SerializedName("data") var data: BranchData?,
)
