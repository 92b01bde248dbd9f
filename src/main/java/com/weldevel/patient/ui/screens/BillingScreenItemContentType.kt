package com.weldevel.patient.ui.screens

class BillingScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any?> {
    /**
     * Looks up the item at p1 and returns contentType for it, so p1 must index items.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
