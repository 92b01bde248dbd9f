package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * Stateless singleton that hands the key unchanged to defaultContentKey.
 */
object DefaultContentKey5 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
