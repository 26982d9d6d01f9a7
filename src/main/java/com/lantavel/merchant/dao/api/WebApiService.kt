package com.lantavel.merchant.dao.api

import com.lantavel.merchant.utils.StringUtil

/**
 * Builds absolute image URLs. Paths that already start with "http" come back unchanged; a null
 * or empty path gives null.
 */
object WebApiService {

    /**
     * Resolves url against the CDN base from the response metadata. A null or empty cdn gives
     * null unless url is already absolute.
     */
    @JvmStatic
    fun validateUrl(cdn: String?, url: String?): String? {
        return StringUtil.getUrl(cdn, url)
    }

    /**
     * Resolves url against the API host, the null-safe form of StringUtil.makeUrl.
     */
    @JvmStatic
    fun makeUrl(url: String?): String? {
        return if (url.isNullOrEmpty()) null else StringUtil.makeUrl(url)
    }
}
