package com.lantavel.merchant.dao.model.master

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the country master list. Both fields stay null when their keys are absent.
 */
class Country {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

}
