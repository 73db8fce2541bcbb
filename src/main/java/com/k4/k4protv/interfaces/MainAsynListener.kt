package com.k4.k4protv.interfaces

/** What a background request reports: its result (flag true when it succeeded) or its failure. */
interface MainAsynListener<T> {
    fun onPostSuccess(result: T, requestCode: Int, flag: Boolean)
    /**
     * Carries only the request code, so the listener can tell which request failed but not why.
     */
    fun onPostError(requestCode: Int)
}
