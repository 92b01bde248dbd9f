/*
 * A function object that returns null for every item, including null.
 */
package com.weldevel.patient.ui.screens

object BillingScreenDefaultItemType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
