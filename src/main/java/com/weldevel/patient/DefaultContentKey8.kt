/*
 * Stateless function object; each call returns whatever defaultContentKey returns.
 */
package com.weldevel.patient


object DefaultContentKey8 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
