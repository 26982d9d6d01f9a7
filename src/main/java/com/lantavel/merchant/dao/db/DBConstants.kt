package com.lantavel.merchant.dao.db

/**
 * @class DBConstants
 *
 * This class holds constants
 * to be used for local storages
 */

object DBConstants {
    /**
     * Table names used inside DAO query strings; they must match entity tables.
     */
    const val TABLE_MERCHANT_DETAIL = "merchant_detail"
    const val TABLE_APP_CONFIG = "app_config"
}
