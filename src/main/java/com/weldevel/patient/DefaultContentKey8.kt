package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * Stateless object whose only work is calling defaultContentKey on the key.
 */
object DefaultContentKey10 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}
