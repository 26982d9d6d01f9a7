/*
 * Empty contract interface for this list screen, declaring no members.
 */
package com.lantavel.merchant.ui.log.vt

interface VTListContract {

}
