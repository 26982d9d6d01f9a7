package com.lantavel.merchant.dao.model

import android.text.TextUtils
import java.util.Comparator

/**
 * @class MasterData
 * Master Data Object
 */
class MasterData {
    var value: String? = null
    var valueId: Int = 0
    var isChecked: Boolean = false
    var isStatus: Boolean = false

    constructor()

    constructor(valueId: Int, value: String, status: Boolean) {
        this.valueId = valueId
        this.value = value
        this.isStatus = status
    }


    class MasterValueCompare : Comparator<MasterData> {
        override fun compare(masterData1: MasterData, masterData2: MasterData): Int {
            val obj1 = masterData1.value
            val obj2 = masterData2.value
            // Null or empty values compare equal to each other and sort after every other value.
            return if (!TextUtils.isEmpty(obj1) && !TextUtils.isEmpty(obj2)) {
                // Ignores case: "apple" and "Apple" compare as 0.
                obj1!!.compareTo(obj2!!, true)

            } else TextUtils.isEmpty(obj1).compareTo(TextUtils.isEmpty(obj2))
        }
    }
}
