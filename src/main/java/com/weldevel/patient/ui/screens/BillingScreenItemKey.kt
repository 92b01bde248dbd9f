package com.weldevel.patient.ui.screens

class BillingScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : kotlin.Function1<Int, Any> {
    /**
     * Maps an index to its item's key, so p1 must be a valid index into items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
