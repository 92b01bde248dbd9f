/*
 * Singleton function object whose invoke simply delegates to defaultContentKey.
 */
package com.weldevel.patient


object DefaultContentKey5 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
