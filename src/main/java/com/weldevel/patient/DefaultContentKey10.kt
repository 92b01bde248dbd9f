/*
 * Function object that passes each key straight to defaultContentKey.
 */
package com.weldevel.patient


object DefaultContentKey10 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}
