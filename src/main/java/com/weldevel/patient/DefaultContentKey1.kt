package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * As an object, all references share one instance that only forwards the key.
 */
object DefaultContentKey1 : (Any) -> Any {
    override fun invoke(key: Any): Any = defaultContentKey(key)
}
