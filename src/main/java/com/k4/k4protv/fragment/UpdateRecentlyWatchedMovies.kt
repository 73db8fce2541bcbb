/*
 * Builds continue-watching entries from recently watched movie records and publishes them. Each
 * record is a key with a map of progress fields, and each key is joined with the movie's stored
 * details. New entries are appended to the caller's list, which is then copied into the shared
 * recent-movies list. If that list is non-empty, the shared continue-watching list drops every
 * non-series entry and takes the new movies instead. Each field is copied in its own try, so one
 * bad value leaves only that field unset.
 */
package com.k4.k4protv.fragment

import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.utils.AppConst

fun updateRecentlyWatchedMovies(
    mapList: LinkedHashMap<String, LinkedHashMap<String, Any>>,
    tempMoviesList: ArrayList<ContinueWatchingMoviesSeriesClass>,
    fragment: HomeFragment
) {
    try {
        for ((keyFromRef, fields) in mapList) {
            // If the handler or its result is null, the !! throws and the outer catch ends the
            // loop. Entries added so far stay, and later keys are skipped.
            val movieFromDB = fragment.liveStreamDBHandlerFragment?.getSingleLiveMovieInfoFromDB(keyFromRef, "movie")!!
            val c = ContinueWatchingMoviesSeriesClass()
            try {
                c.streamID =
                    movieFromDB.streamId
            } catch (_: Exception) {
            }
            try {
                c.categoryID =
                    movieFromDB.categoryId
            } catch (_: Exception) {
            }
            try {
                c.adult =
                    movieFromDB.isAdult
            } catch (_: Exception) {
            }
            try {
                c.tmdbID =
                    movieFromDB.tmdbID
            } catch (_: Exception) {
            }
            try {
                c.genre =
                    movieFromDB.genre
            } catch (_: Exception) {
            }
            try {
                c.url =
                    movieFromDB.links
            } catch (_: Exception) {
            }
            try {
                c.num =
                    movieFromDB.num
            } catch (_: Exception) {
            }
            try {
                c.name =
                    movieFromDB.name
            } catch (_: Exception) {
            }
            try {
                c.streamType =
                    "movie"
            } catch (_: Exception) {
            }
            try {
                c.containerExtension =
                    movieFromDB.contaiinerExtension
            } catch (_: Exception) {
            }
            try {
                c.rating =
                    movieFromDB.ratingFromTen
            } catch (_: Exception) {
            }
            // Numeric fields may arrive as Float, Double, Int or Long. Fractions are truncated, so
            // a timeline of 95.8 becomes 95, and any other type leaves the field unset.
            try {
                val value = fields["timeline"]
                if (value is Float) {
                    c.movieElapsedTime =
                        value.toLong()
                } else if (value is Double) {
                    c.movieElapsedTime =
                        value.toLong()
                } else if (value is Int) {
                    c.movieElapsedTime =
                        value.toLong()
                } else if (value is Long) {
                    c.movieElapsedTime =
                        value
                }
            } catch (_: Exception) {
            }
            try {
                val value = fields["duration"]
                if (value is Float) {
                    c.movieDuration =
                        value.toLong()
                } else if (value is Double) {
                    c.movieDuration =
                        value.toLong()
                } else if (value is Int) {
                    c.movieDuration =
                        value.toLong()
                } else if (value is Long) {
                    c.movieDuration =
                        value
                }
            } catch (_: Exception) {
            }
            // A thumbnail that is absent or not a String fails the cast and is skipped.
            try {
                c.streamIcon = fields["thumbnail"] as String
            } catch (_: Exception) {
            }
            // Unlike the progress fields, the timestamp accepts only Long or Int, so a Float or
            // Double leaves it unset.
            try {
                val value = fields["timestamp"]
                if (value is Long) {
                    c.timestamp =
                        value
                } else if (value is Int) {
                    c.timestamp =
                        value.toLong()
                }
            } catch (_: Exception) {
            }
            tempMoviesList.add(c)
        }
    } catch (_: Exception) {
    }
    // The shared list is replaced, not merged, and it is rebuilt even when the loop stopped
    // partway.
    AppConst.movieRecentList.clear()
    AppConst.movieRecentList.addAll(tempMoviesList)
    // With no movies, the continue-watching list is left untouched, so its old movie entries
    // remain.
    if (!AppConst.movieRecentList.isEmpty()) {
        // keep only series, the movies are replaced below
        try {
            val iter = AppConst.continueWatchingMoviesSeriesListFromFirebase.iterator()
            while (iter.hasNext()) {
                if (iter.next().streamType != "series"
                ) {
                    iter.remove()
                }
            }
        } catch (_: Exception) {
        }
        // Series entries keep their previous order, and the new movies are appended after them.
        try {
            AppConst.continueWatchingMoviesSeriesListFromFirebase.addAll(AppConst.movieRecentList)
        } catch (_: Exception) {
        }
    }
}
