/*
 * Lists session states, each with a numeric type code and a source string.
 */
package com.lantavel.merchant.dao.model.user

enum class LoggedInMode(val type: Int, val mSource: String) {
    LOGGED_OUT(0, "LoggedOut"),
    LOGGED_IN(1, "LoggedIn"),
    GUEST(2, "Guest"),

}
