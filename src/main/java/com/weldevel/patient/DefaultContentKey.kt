package com.weldevel.patient

// navigation3's own defaultContentKey is internal to the library; this is its behaviour.
internal fun defaultContentKey(key: Any): Any = key.toString()
