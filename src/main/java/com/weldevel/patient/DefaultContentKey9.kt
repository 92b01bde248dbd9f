package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * Singleton that keeps no state and simply delegates to defaultContentKey.
 */
object DefaultContentKey4 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
