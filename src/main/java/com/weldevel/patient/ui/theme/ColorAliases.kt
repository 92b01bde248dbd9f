/*
 * Gives theme colours lowercase top-level names, each holding the same value as its PascalCase
 * counterpart, so either spelling can be imported.
 */
package com.weldevel.patient.ui.theme

// The lowercase spellings that some screens import; in a file of their own, as their JVM getters
// would clash with the PascalCase ones.
val slate50 = Slate50
val slate100 = Slate100
val slate200 = Slate200
val slate400 = Slate400
val slate500 = Slate500
val slate600 = Slate600
val slate700 = Slate700
val slate900 = Slate900
val pureWhite = PureWhite
val curaSkyPrimary = CuraSkyPrimary
val curaEmerald = CuraEmerald
