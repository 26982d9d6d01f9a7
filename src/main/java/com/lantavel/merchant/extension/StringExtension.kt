/*
 * Joins the receiver, as a base URL, with a path. It returns null when either one is empty, and
 * returns the path unchanged when it already begins with http.
 */
package com.lantavel.merchant.extension

fun String.makeUrl(urlPath: String?): String? {
    try {
        if (urlPath.isNullOrEmpty()) {
            return null
        }

        if (urlPath.startsWith("http")) {
            return urlPath
        }

        if (isNullOrEmpty()) {
            return null
        }

        val isEndsSlash = this.endsWith('/') && this.length > 1
        val isStartsSlash = urlPath.startsWith('/') && urlPath.length > 1

        return when {
            isEndsSlash -> {
                if (isStartsSlash) {
                    "$this${urlPath.subSequence(1, urlPath.length)}"
                } else {
                    "$this${urlPath}"
                }
            }
            else -> {
                if (isStartsSlash) {
                    "$this$urlPath"
                } else {
                    "$this/$urlPath"
                }
            }
        }
    } catch (e: Exception) {
        return null
    }
}
