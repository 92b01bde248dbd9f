package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * Shared instance; the given key goes directly to defaultContentKey.
 */
object DefaultContentKey6 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
