/*
 * Gson body for updating a point record, sending the remarks, a POS discount code and the record
 * id under snake_case keys.
 */
package com.lantavel.merchant.dao.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdatePointRequest {
    @SerializedName("company_remarks")
    @Expose
    var companyRemarks: String? = null
    @SerializedName("pos_discount_code")
    @Expose
    var posDiscountCode: String? = null
    @SerializedName("id")
    @Expose
    var pointId: Int? = null
}
