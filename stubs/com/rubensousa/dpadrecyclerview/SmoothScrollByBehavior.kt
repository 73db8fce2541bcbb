// Small replacement for the unserved com.rubensousa.dpadrecyclerview library, written from its
// callers in this project.
package com.rubensousa.dpadrecyclerview

/** Top-level name for [DpadRecyclerView.SmoothScrollByBehavior]; callers use both names. */
typealias SmoothScrollByBehavior = DpadRecyclerView.SmoothScrollByBehavior
