package com.weldevel.patient

object UnknownScreen : (Any) -> Nothing {
    /**
     * Returns Nothing: any unmatched key throws IllegalStateException naming that key.
     */
    override fun invoke(it: Any): Nothing {
        error("Unknown screen $it")
    }
}
