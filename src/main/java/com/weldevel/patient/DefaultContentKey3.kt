package com.weldevel.patient

import androidx.navigation3.runtime.defaultContentKey

/**
 * One shared instance; it adds nothing beyond calling defaultContentKey with the key.
 */
object DefaultContentKey2 : (Any) -> Any {
    override fun invoke(key: Any): Any =
        defaultContentKey(key)
}
