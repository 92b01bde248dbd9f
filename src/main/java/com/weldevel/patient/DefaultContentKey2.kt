/*
 * Function object that forwards any key unchanged to defaultContentKey.
 */
package com.weldevel.patient


object DefaultContentKey2 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
