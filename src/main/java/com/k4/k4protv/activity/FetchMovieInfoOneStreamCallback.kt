/*
 * Handles the reply to a single-movie info request and passes the results to the home page, but
 * only when that page is at the activity's current pager position. On success, each field is read
 * in its own try block, so a field that fails keeps its empty default and the rest still load.
 * When the request fails, the home page gets only the movie name, with empty strings for genre,
 * release date, runtime and backdrop. isStreamBlocked decides whether a backdrop image is chosen.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.VODSingleStreamInfoCallback
import com.k4.k4protv.fragment.HomeFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Random

/**
 * movieName is passed unchanged to the home page in every call, while isStreamBlocked only
 * controls whether a backdrop is chosen.
 */
class FetchMovieInfoOneStreamCallback(
    private val isStreamBlocked: Boolean,
    private val activity: DashboardTVActivity,
    private val movieName: String
) : Callback<VODSingleStreamInfoCallback> {
    /**
     * Looks up the fragment at the pager's current position and, only if it is a HomeFragment,
     * loads the movie with blank details.
     */
    override fun onFailure(call: Call<VODSingleStreamInfoCallback>, t: Throwable) {
        val currentPos =
            if (activity.myAdapter?.getItem(activity.binding?.viewPager2?.takeIf { activity.binding != null }?.currentItem!!) != null) {
                val item =
                    activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!)

                item
            } else {
                null
            }
        if (currentPos is HomeFragment) {
            activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!)!!
                .let { (it as HomeFragment).loadTopPicksMovieInfo(movieName, "", "", "", "") }
        }

    }

    override fun onResponse(
        call: Call<VODSingleStreamInfoCallback>,
        response: Response<VODSingleStreamInfoCallback>
    ) {

        // A non-2xx status or an empty body leaves the home page unchanged.
        if (response.isSuccessful && response.body() != null) {
            val vodSingleStreamInfoCallback = response.body() as VODSingleStreamInfoCallback
            // A body without an info section also returns early, without updating the page.
            if (vodSingleStreamInfoCallback?.info == null) {
                return
            }
            var movieRunTime: String = ""
            var releaseDate: String = ""
            var genre: String = ""
            var backdropPath: String = ""
            try {
                // A null duration leaves the runtime empty.
                movieRunTime = vodSingleStreamInfoCallback.info?.durationSecs ?: ""
            } catch (e: Exception) {
            }
            // Math.round on a Float returns an Int, so both divisions are integer. A duration that
            // does not parse as a number throws here, and the catch keeps the unformatted text.
            try {
                // Seconds shown as "Xh Ym", or "Ym" under one hour
                // The seconds are rounded to whole minutes first, e.g. 5430 seconds gives 91, so
                // "1h 31m"; 3570 seconds gives 60, so "1h 0m".
                val hours = Math.round(movieRunTime.toFloat() / 60.0f) / 60
                val minutes = Math.round(movieRunTime.toFloat() / 60.0f) % 60
                movieRunTime = if (hours == 0) {
                    "${minutes}m"
                } else {
                    "${hours}h ${minutes}m"
                }
            } catch (e: Exception) {
            }
            try {
                vodSingleStreamInfoCallback.info?.director
            } catch (e: Exception) {
            }
            try {
                vodSingleStreamInfoCallback.info?.cast
            } catch (e: Exception) {
            }

            try {
                // A non-blank date gets a separator appended, so "2019" becomes "2019  | ", ready
                // to be shown beside the other details.
                releaseDate = vodSingleStreamInfoCallback.info?.releaseDate ?: ""
                if (releaseDate.isNotEmpty() && !releaseDate.equals("") && !releaseDate.equals(" ")) {
                    releaseDate = "$releaseDate  | "
                }
            } catch (e: Exception) {
            }

            try {
                vodSingleStreamInfoCallback.info?.rating
            } catch (e: Exception) {
            }
            try {
                vodSingleStreamInfoCallback.info?.plot
            } catch (e: Exception) {
            }

            try {
                // Genre gets the same separator rule as the release date, so a missing genre adds
                // no separator.
                genre = vodSingleStreamInfoCallback.info?.genre ?: ""
                if (genre.isNotEmpty() && !genre.equals("") && !genre.equals(" ")) {
                    genre = "$genre  | "
                }
            } catch (e: Exception) {
            }

            try {
                // For a blocked stream, backdropPath stays empty and the home page gets no image.
                if (!isStreamBlocked) {
                    try {
                        val backdropPathStr: ArrayList<String?>? =
                            if (vodSingleStreamInfoCallback.info?.backdropPath != null) {
                                vodSingleStreamInfoCallback.info?.backdropPath
                            } else {
                                ArrayList()
                            }
                        // Each call picks one backdrop at random from the list, so repeated calls
                        // for the same movie may return different images. A null entry at the
                        // chosen index leaves the path empty.
                        if (backdropPathStr!!.isNotEmpty()) {
                            val random = Random()
                            backdropPathStr[random.nextInt(backdropPathStr.size)]?.let { backdropPath = it }
                        }
                    } catch (e: Exception) {
                    }
                }
                // Only a HomeFragment at the current pager position gets the details. Any
                // exception in this block is swallowed, and nothing is passed on.
                val currentPos =
                    activity.myAdapter?.getItem(activity.binding?.viewPager2?.takeIf { activity.binding != null }?.currentItem!!)
                if (currentPos is HomeFragment) {
                    activity.myAdapter?.getItem(activity.binding?.viewPager2?.currentItem!!)!!
                        .let {
                            (it as HomeFragment).loadTopPicksMovieInfo(
                                movieName,
                                genre,
                                releaseDate,
                                movieRunTime,
                                backdropPath
                            )
                        }
                }
            } catch (e: Exception) {

            }


        }
    }
}
