/*
 * Function object that throws IllegalStateException naming any key; never returns.
 */
package com.weldevel.patient

object UnknownScreen : (Any) -> Nothing {
    override fun invoke(key: Any): Nothing {
        error("Unknown screen $key")
    }
}
