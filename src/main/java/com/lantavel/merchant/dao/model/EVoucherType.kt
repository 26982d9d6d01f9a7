/*
 * Two e-voucher kinds, each carrying a string label in value.
 */
package com.lantavel.merchant.dao.model

enum class EVoucherType(val value: String) {
    POINTS("Points"),VALUE("Value")
}
