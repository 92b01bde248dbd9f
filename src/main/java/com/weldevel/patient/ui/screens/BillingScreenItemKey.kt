package com.weldevel.patient.ui.screens

class BillingScreenItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Maps an index to its item's key, so it must be a valid index into items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
