/*
 * Joins a base URL and a path with exactly one slash between them, returning null instead of
 * throwing for missing input.
 */
package com.lantavel.merchant.utils

object StringUtil {

    private const val BASE_URL = "https://merchant-api.example/merchant/"
    fun makeUrl(url: String): String? {
        return if (url.isEmpty()) null else getUrl(BASE_URL, url)
    }

    /**
     * Paths starting with "http" are returned unchanged; otherwise base "a/" with "/b", "a" with
     * "/b" and "a" with "b" all give "a/b". An empty path or base, or any exception, gives null.
     */
    fun getUrl(baseUrl: String?, urlPath: String?): String? {
        return try {
            when {
                urlPath.isNullOrEmpty() -> null
                urlPath.startsWith("http") -> urlPath
                baseUrl.isNullOrEmpty() -> null
                (baseUrl[baseUrl.length - 1] == '/' && baseUrl.length > 1) ->
                    when {
                        (urlPath[0] == '/' && urlPath.length > 1) -> baseUrl + urlPath.subSequence(1, (urlPath.length))
                        else -> "$baseUrl$urlPath"
                    }

                else ->
                    when {
                        (urlPath[0] == '/' && urlPath.length > 1) -> baseUrl + urlPath
                        else -> "$baseUrl/$urlPath"
                    }
            }
        } catch (ex: Exception) {
            null
        }
    }
}
