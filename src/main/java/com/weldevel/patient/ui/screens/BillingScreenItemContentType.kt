package com.weldevel.patient.ui.screens

class BillingScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Looks up the item at index and returns contentType for it, so index must be valid in items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
