/*
 * Loads the movie streams for the activity's currently selected category into the caller's
 * reference holder, replacing what it held.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.utils.Common
import kotlin.jvm.internal.Ref

fun ViewAllVODActivity.fetchMovies(moviesList: Ref.ObjectRef<ArrayList<LiveStreamsDBModel>?>) {
    // Throws if the database handler is unset or returns null, so the holder then keeps its old
    // element.
    moviesList.element = Common.liveStreamDBHandler?.getAllLiveStreasWithCategoryId(
        currentlySelectedCategoryID,
        "movie",
        false
    )!!
}
