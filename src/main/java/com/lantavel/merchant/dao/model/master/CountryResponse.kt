/*
 * Gson model wrapping a country list read from the "data" key.
 */
package com.lantavel.merchant.dao.model.master

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryResponse {

    @SerializedName("data")
    @Expose
    var data: List<Country>? = null

}
