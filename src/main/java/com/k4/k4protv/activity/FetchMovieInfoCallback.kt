/*
 * Receives the VOD info response for one title and turns its fields into display strings for the
 * home page's top-picks panel. On a successful response, each field is read in its own try, so a
 * missing value keeps its empty default. Duration, release date and genre are then formatted, and
 * a random backdrop is picked unless isStreamBlocked is set. The results go to
 * loadTopPicksMovieInfo. On failure, only movieName is sent, with empty strings for the rest. Both
 * paths update the UI only when the adapter exists and the pager's current item is a HomeFragment.
 */
package com.k4.k4protv.activity

import androidx.fragment.app.Fragment
import com.k4.k4protv.callback.VodInfoCallback
import com.k4.k4protv.fragment.HomeFragment
import java.util.ArrayList
import java.util.Random
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchMovieInfoCallback(private val isStreamBlocked: Boolean, private val activity: DashboardTVActivity, private val movieName: String) : Callback<VodInfoCallback> {
        override fun onFailure(call: Call<VodInfoCallback>, t: Throwable) {
            var currentFragment: Fragment? = null
            // The page is looked up by the pager's current index at callback time, so if the user
            // has moved off the home page, nothing is updated.
            if (activity.myAdapter != null) currentFragment = activity.myAdapter!!.getItem(activity.binding!!.viewPager2.currentItem)
            if (currentFragment is HomeFragment && activity.myAdapter != null) {
                (activity.myAdapter!!.getItem(activity.binding!!.viewPager2.currentItem) as HomeFragment).loadTopPicksMovieInfo(movieName, "", "", "", "")
            }
        }

        override fun onResponse(call: Call<VodInfoCallback>, response: Response<VodInfoCallback>) {
            if (response.isSuccessful && response.body() != null) {
                try {
                    val vodInfoCallback = response.body()
                    var description = ""
                    var castname = ""
                    var director = ""
                    var movieImage = ArrayList<String?>()
                    var backImage = ""
                    var rating = ""
                    var genre = ""
                    var releasedate = ""
                    var movieDuration = ""
                    var totalDuration = 0
                    // A body with no info returns without touching the UI, unlike onFailure, which
                    // still shows the name.
                    if (vodInfoCallback!!.info == null) return
                    try {
                        // A missing durationSec fails the !! and leaves totalDuration at 0, which
                        // formats as "0m".
                        val durationSecond = vodInfoCallback.info!!.durationSec!!
                        totalDuration = durationSecond
                    } catch (ignored: java.lang.Exception) {
                    }
                    movieDuration = try {
                        // The seconds are rounded to whole minutes first: 5400 seconds gives
                        // "1h 30m", 2700 seconds "45m", and 3599 seconds rolls into "1h 0m".
                        val hours = Math.round(totalDuration.toFloat() / 60) / 60
                        val hours_int = hours.toInt()
                        val remaining_minutes = Math.round(totalDuration.toFloat() / 60) % 60
                        if (hours_int == 0) {
                            "${remaining_minutes}m"
                        } else {
                            "${hours_int}h ${remaining_minutes}m"
                        }
                    } catch (ignored: Exception) {
                        totalDuration.toString()
                    }
                    try {
                        director = vodInfoCallback.info!!.director!!
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        castname = vodInfoCallback.info!!.cast!!
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        releasedate = vodInfoCallback.info!!.releasedate!!
                        // Non-empty values other than a lone space get a trailing separator, so
                        // "2019" becomes "2019  | ". Blank values are passed on without it.
                        if (releasedate.isNotEmpty() && releasedate != "" && releasedate != " ") {
                            releasedate = "$releasedate  | "
                        }
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        rating = vodInfoCallback.info!!.rating!!
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        description = vodInfoCallback.info!!.plot!!
                    } catch (ignored: java.lang.Exception) {
                    }
                    try {
                        genre = vodInfoCallback.info!!.genre!!
                        // Same rule as the release date: for example, "Drama" becomes "Drama  | ",
                        // while a single space is left as is.
                        if (genre.isNotEmpty() && genre != "" && genre != " ") {
                            genre = "$genre  | "
                        }
                    } catch (ignored: java.lang.Exception) {
                    }
                    if (!isStreamBlocked) {
                        try {
                            // The backdrop list is cast rather than converted. If it is not an
                            // ArrayList, the cast throws and backImage stays "".
                            if (vodInfoCallback.info!!.backdropPath != null) movieImage =
                                vodInfoCallback.info!!.backdropPath as ArrayList<String?>
                            if (movieImage.isNotEmpty()) {
                                // One path is chosen at random for each response: with 3 paths,
                                // the index is 0, 1 or 2. A null entry fails the !! and leaves
                                // backImage as "".
                                backImage = movieImage[Random().nextInt(movieImage.size)]!!
                            }
                        } catch (ignored: java.lang.Exception) {
                        }
                    }

                    // SEND MOVIE INFO TO UI
                    var currentFragment: Fragment? = null
                    if (activity.myAdapter != null) currentFragment = activity.myAdapter!!.getItem(activity.binding!!.viewPager2.currentItem)
                    if (currentFragment is HomeFragment && activity.myAdapter != null) {
                        (activity.myAdapter!!.getItem(activity.binding!!.viewPager2.currentItem) as HomeFragment).loadTopPicksMovieInfo(movieName, genre, releasedate, movieDuration, backImage)
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }

    }
