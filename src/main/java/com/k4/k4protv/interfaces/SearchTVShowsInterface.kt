package com.k4.k4protv.interfaces

import com.k4.k4protv.callback.SearchTMDBTVShowsCallback
import com.k4.k4protv.callback.TMDBCastsCallback
import com.k4.k4protv.callback.TMDBTVShowsInfoCallback
import com.k4.k4protv.callback.TMDBTrailerCallback

/** What SearchTVShowsPresenter reports back: a TV show found on TMDB by its name, and its cast. */
interface SearchTVShowsInterface {
    fun atStart()
    fun onFinish()
    /**
     * Receives the HTTP status message or the throwable's message, and the latter can be null.
     */
    fun onFailed(message: String?)
    /**
     * SearchTVShowsPresenter calls this on the main thread, so views can be updated here directly.
     */
    fun getTVShowsInfo(callback: SearchTMDBTVShowsCallback?)
    fun getTVShowCasts(callback: TMDBCastsCallback?)
    fun getTVShowsGenreAndDirector(callback: TMDBTVShowsInfoCallback?)
    fun getTrailerTVShows(callback: TMDBTrailerCallback?)
}
