/*
 * Function object wrapping defaultContentKey so it can be passed around.
 */
package com.weldevel.patient


object DefaultContentKey6 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
