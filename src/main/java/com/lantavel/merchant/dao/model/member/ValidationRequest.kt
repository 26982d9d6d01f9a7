package com.lantavel.merchant.dao.model.member

import com.google.gson.annotations.SerializedName

/**
 * Body of the QR lookups. Callers set qrCode, and voucherId only for the voucher check; Gson
 * leaves a null field out of the body.
 */
class ValidationRequest {
    @SerializedName("qr_code")
    var qrCode: String? = null

    @SerializedName("voucher_id")
    var voucherId: Int? = null
}
