/*
 * Shows the dashboard's continue-watching row of movie and series posters, and handles launching,
 * favouriting and removing those entries. Binding checks whether each row's category is in the
 * adult lock list, loads the poster with Coil, draws a watch-progress bar and a rating, and
 * attaches click, long-press and focus listeners that capture the row's position. A movie click
 * goes straight to the player. A series click first copies the entry into adapter-wide series_*
 * fields and asks SeriesPresenter for the episodes; the presenter's callback parses seasons and
 * episodes into shared lists and then plays the stored episode. Locked rows go through a password
 * dialog whose submit callback replays the saved selection, and a long-press opens a popup that
 * writes favourite or continue-watching changes to Firebase.
 */
package com.k4.k4protv.adapter

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.gson.JsonElement

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView

import com.k4.k4protv.R
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.callback.CustomKeyboardCallbackListener
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlin.math.roundToInt

import org.json.JSONArray
import org.json.JSONObject

/**
 * A null continueWatchingList gives zero rows. posterBGColorPalleteView is tinted from the focused
 * poster. rq, fr, dt, df, uk, ukd, una and unad are read by the playback check in launchMovie and
 * in both episode callbacks. rowIndexContinueWatching is the index this row reports to
 * DashboardTVActivity on focus, and loginSharedPreferences supplies the credentials for the
 * classic episode request.
 */
class ContinueWatchingMoviesSeriesAdapter(private val context: Context, private var continueWatchingList: ArrayList<ContinueWatchingMoviesSeriesClass>?, private val posterBGColorPalleteView: View, private val liveStreamDBHandler: LiveStreamDBHandler?, private val lifecycleScope: LifecycleCoroutineScope, private var rq: Boolean, private var fr: SimpleDateFormat?, private var dt: Date?, private var df: DateFormat?, private var elv: String?, private var fmw: String?, private var ukd: String?, private var unad: String?, private var uk: String?, private var una: String?, private val rowIndexContinueWatching: Int, private val loginSharedPreferences: SharedPreferences?) : RecyclerView.Adapter<ContinueWatchingMoviesSeriesAdapter.ViewHolder>(), SeriesInterface, CustomKeyboardCallbackListener {

    /**
     * Public. Each season parsed by seasonSetFromJson1 or seasonSetFromJson2 overwrites it with
     * that season's cover and then its cover_big, so after a response it holds the last such value
     * written.
     */
    var episodeCover = ""
    /**
     * Seasons from the latest episode response; it is cleared before each array or object parse,
     * and the one-stream handler publishes it to Common.
     */
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()

    /**
     * Episodes of the season in series_seasonNum, filtered out of episdoeDetailsCallbacksList
     * after each response.
     */
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * All episodes of the latest response, across every season; episodeSetFromJson appends to it,
     * and the parse paths clear it first.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * The popup's views are kept in fields so OnFocusChangeAccountListenerPopup can recolour them;
     * they refer to the most recently opened popup.
     */
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    /**
     * The popup currently shown, closed by the favourite and removal actions.
     */
    private var popupWindow: PopupWindow? = null
    private var iv_view_details: ImageView? = null
    /**
     * launchSeries writes the series_* fields before the episode request, and the response parsing
     * reads them, so they describe the last series launched, not the row being bound.
     */
    private var series_cover = ""
    private var series_ID = ""
    private var series_num = ""
    private var series_title = ""
    private var series_categoryID = ""
    private var series_elapsedTime = ""
    /**
     * -1 when the entry has no season number; episodes then match only if their own season also
     * parsed as -1.
     */
    private var series_seasonNum = 0
    private var series_episodeID = ""
    private var series_containerExtension = ""
    /**
     * Both handlers post to the main thread and are shared by all rows, so the focus listener can
     * cancel another poster's pending lift or tint by clearing them.
     */
    private var handler: Handler? = null
    private var handlerGetBitmap: Handler? = null
    private var seriesPresenter: SeriesPresenter? = null
    /**
     * Decides which presenter request launchSeries sends and how episode added dates are parsed.
     */
    private var currentAppType: String? = ""
    /**
     * Filled only for the one-stream app type; it is passed with every one-stream episode request.
     */
    private var oneStreamToken = ""
    /**
     * Selection saved when a locked row is clicked or any row is long-pressed, so
     * onSubmitButtonPressed can launch it after the password dialog.
     */
    private var currentlySelectedIndexPosition = -1
    private var currentlySelectedStreamID = ""
    private var selectedStreamType = ""
    /**
     * Direct episode link taken from the one-stream response; the one-stream callback resets it at
     * its start.
     */
    private var videoURLToPlay = ""

    /**
     * The presenter gets this adapter as its SeriesInterface, so episode responses come back to
     * getSeriesEpisodeInfo or getSeriesEpisodeInfoOneStream.
     */
    init {
        handler = Handler(Looper.getMainLooper())
        handlerGetBitmap = Handler(Looper.getMainLooper())
        seriesPresenter = SeriesPresenter(context, this)
        currentAppType = Common.getCurrentAPPType(context)
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            oneStreamToken = Common.getOneStreamToken(context)
        }
    }


    /**
     * Holds the poster card's views. Every field is nullable, but ivFavorite uses a non-null cast,
     * so the layout must contain iv_add_to_fav.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView? = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView? = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView? = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView? = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById(R.id.tv_movie_name_secondary)
        var ivFavorite: ImageView? = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var progressContinueWatching: SeekBar? = itemView.findViewById(R.id.progress_continue_watching)
        var ivPlayIcon: ImageView? = itemView.findViewById(R.id.iv_play_icon)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)

    }

    /**
     * Inflates the poster card without attaching it; RecyclerView attaches it to parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.continue_watching_poster, parent, false))
    }


    /**
     * Derives the whole card from its list entry. The click, long-press and focus listeners
     * capture position, so they stay correct only while rows are rebound after the list shifts,
     * which is what notifyItemRemoval asks for.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // A row is locked when its categoryID matches any adult category, and the loop stops at
        // the first match. Until a match is found, each pass resets the card to the unlocked look,
        // so a recycled card loses an old lock. Example: categories "3" and "7" with row category
        // "7" reset the card at "3" and lock it at "7".
        var isContentBlocked = false
        if (AppConst.adultCategoryIDList.isNotEmpty()) {
            for (i in 0 until AppConst.adultCategoryIDList.size) {
                if (AppConst.adultCategoryIDList[i]?.categoryID == continueWatchingList?.get(position)?.categoryID) {
                    holder.ivPlayIcon?.visibility = View.GONE
                    holder.containerLock?.visibility = View.VISIBLE
                    holder.shadowTop?.visibility = View.VISIBLE
                    isContentBlocked = true
                    break
                } else {
                    holder.ivPlayIcon?.visibility = View.VISIBLE
                    holder.shadowTop?.visibility = View.GONE
                    holder.containerLock?.visibility = View.GONE
                }
            }
        } else {
            holder.ivPlayIcon?.visibility = View.VISIBLE
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        // The row's own title (the adapter-wide series_title is the launched series'); empty
        // when both names are.
        var rowTitle = ""
        try {
            if (continueWatchingList?.get(position)?.name.isNullOrEmpty()) {
                if (continueWatchingList?.get(position)?.seriesName.isNullOrEmpty() == false) {
                    rowTitle = continueWatchingList?.get(position)?.seriesName ?: ""
                }
            } else {
                rowTitle = continueWatchingList?.get(position)?.name ?: ""
            }
        } catch (_: Exception) {
        }
        holder.tvMovieName?.text = rowTitle
        // Locked rows hide the secondary title; other rows show it over the placeholder until the
        // poster request finishes.
        if (isContentBlocked) {
            holder.tvMovieNameSecondary?.text = ""
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            holder.tvMovieNameSecondary?.text = rowTitle
        }

        // Movie types use the entry's own icon and streamID. Any other type, null included, is
        // treated as a series and uses mainSeriesImage and seriesID; that id is the one matched
        // against favourites and by notifyItem.
        val streamType = continueWatchingList?.get(position)?.streamType
        var streamIcon = ""
        var streamID = ""
        when (streamType) {
            "movies", "vod", "movie" -> {
                streamIcon = continueWatchingList?.get(position)?.streamIcon ?: ""
                streamID = continueWatchingList?.get(position)?.streamID ?: ""
            }
            else -> {
                streamIcon = continueWatchingList?.get(position)?.mainSeriesImage ?: ""
                streamID = continueWatchingList?.get(position)?.seriesID ?: ""
            }
        }

        try {
            val movieDurationCombined = continueWatchingList?.get(position)?.movieDuration ?: 0L
            val movieElapsedTime = continueWatchingList?.get(position)?.movieElapsedTime ?: 0L
            // The percent is elapsed time over duration, times 100. Example: 1800 of 5400 gives
            // 33.3, shown as 33. When both are 0 the result is NaN, roundToInt throws, and the bar
            // stays hidden at 0. Anything under 0.5 percent also rounds to 0 and hides the bar.
            val percent = movieElapsedTime.toFloat() / movieDurationCombined * 100
            var percentValue = 0
            try {
                percentValue = percent.roundToInt()
            } catch (_: Exception) {
            }
            if (percentValue == 0) {
                holder.progressContinueWatching?.visibility = View.INVISIBLE
                holder.progressContinueWatching?.progress = 0
            } else {
                holder.progressContinueWatching?.visibility = View.VISIBLE
                holder.progressContinueWatching?.progress = percentValue
            }
        } catch (e: Exception) {
        }

        try {
            val rating = continueWatchingList?.get(position)?.rating
            if (rating.isNullOrEmpty() == false) {
                // Ratings are text. A single character such as 8 gains .0 and reads 8.0, longer
                // values such as 7.5 are shown unchanged, and an empty, null or "0" rating hides
                // the label.
                if (rating != "0") {

                    if (rating.length == 1) {
                        holder.tvRating?.text = "$rating.0"
                    } else {
                        holder.tvRating?.text = rating
                    }
                    holder.tvRating?.visibility = View.VISIBLE

                } else {
                    holder.tvRating?.visibility = View.GONE
                }
            } else {
                holder.tvRating?.visibility = View.GONE
            }
        } catch (_: Exception) {

        }

        try {
            // Locked items never load a poster, so they show the placeholder and no colour can be
            // sampled from it on focus.
            if (isContentBlocked) {
                // Locked items never request the poster, so the failed-poster drawable stays in
                // place.
                holder.tvMovieNameSecondary?.visibility = View.GONE
                holder.iv_playlist_icon?.setImageResource(R.drawable.bg_poster_loading_failed)
            } else {
                holder.iv_playlist_icon?.let { v ->
                    val imageLoader = Coil.imageLoader(v.context)
                    val request = ImageRequest.Builder(v.context).data(streamIcon).target(v).apply {
                        placeholder(R.drawable.bg_poster_loading_failed)
                        error(R.drawable.bg_poster_loading_failed)
                        fallback(R.drawable.bg_poster_loading_failed)
                        scale(Scale.FILL)
                        crossfade(750)
                        // A software bitmap is requested because the focus listener renders this
                        // ImageView through its drawing cache for Palette, and a software canvas
                        // cannot draw a hardware bitmap.
                        allowHardware(false)
                        allowConversionToBitmap(true)
                        listener(object : ImageRequest.Listener {
                            // On success or error the secondary title is hidden and the card
                            // background cleared, leaving the poster or the error drawable
                            // visible.
                            override fun onSuccess(
                                request: ImageRequest, result: SuccessResult
                            ) {
                                holder.tvMovieNameSecondary?.visibility = View.GONE
                                if (isContentBlocked == false) holder.cardView?.setCardBackgroundColor(Color.TRANSPARENT)
                            }

                            override fun onError(
                                request: ImageRequest, result: ErrorResult
                            ) {
                                holder.tvMovieNameSecondary?.visibility = View.GONE
                                if (isContentBlocked == false) holder.cardView?.setCardBackgroundColor(Color.TRANSPARENT)
                            }
                        })
                    }.build()
                    imageLoader.enqueue(request)
                }
            }
        } catch (ignored: Exception) {
        }


        try {
            when (streamType) {
                "movies", "vod", "movie" -> {
                    // Movie favourites are matched on streamId and series favourites on streamID,
                    // against the shared lists in AppConst; the heart shows only when an entry
                    // matches.
                    if (AppConst.movieFavouritesList.any { it?.streamId == streamID }) {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }

                }

                else -> {
                    if (AppConst.seriesFavouritesList.any { it?.streamID == streamID }) {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }

                }
            }
        } catch (e: Exception) {
        }

        // A locked row saves its selection and asks for the password; any other row launches at
        // once.
        holder.rlOuter?.setOnClickListener {
            if (isContentBlocked) {
                currentlySelectedStreamID = streamID
                currentlySelectedIndexPosition = position
                selectedStreamType = streamType ?: ""
                showPasswordDialog()
            } else {
                proceedToInfoActivity(position, streamID, streamType)
            }

        }
        // Saves the selection the same way as a locked click, then opens the action popup.
        // Returning true consumes the long-press, so no click follows it.
        holder.rlOuter?.setOnLongClickListener {
            currentlySelectedStreamID = streamID
            currentlySelectedIndexPosition = position
            selectedStreamType = streamType ?: ""

            // Poster is read again from the list at the moment of the long press
            val posterIcon = when (streamType) {
                "movies", "vod", "movie" -> continueWatchingList?.get(position)?.streamIcon ?: ""
                else -> continueWatchingList?.get(position)?.mainSeriesImage ?: ""
            }

            // The lock state is passed on so the popup skips the poster load for locked items.
            showAddToFavPopup(streamID, continueWatchingList?.get(position)?.categoryID, position, posterIcon, continueWatchingList?.get(position)?.name, holder, continueWatchingList?.get(position)!!, isContentBlocked)
            return@setOnLongClickListener true
        }
        // A new listener is made on each bind, so it holds this bind's views and position.
        holder.rlOuter?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
    }

    /**
     * Installs a new list ordered so the entry with the largest movieElapsedTime comes first.
     * compareValues sorts null before any value, so after the reverse, entries with a null elapsed
     * time end up last.
     */
    fun updateDataSet(continueWatchingListt: ArrayList<ContinueWatchingMoviesSeriesClass>) {
        if (continueWatchingListt.isNotEmpty()) {
            val arrayListFiltered: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
            try {
                Collections.sort(continueWatchingListt, object : Comparator<ContinueWatchingMoviesSeriesClass?> {
                    override fun compare(o1: ContinueWatchingMoviesSeriesClass?, o2: ContinueWatchingMoviesSeriesClass?): Int {
                        return compareValues(o1?.movieElapsedTime, o2?.movieElapsedTime)
                    }
                })
                continueWatchingListt.reverse()

                // Series keep only one entry per episode of each series
                for (item in continueWatchingListt) {
                    if (item == null) continue
                    if (item.streamType == null) continue
                    if (item.streamType == "series") {

                        // A series entry stays only when both flags are the string "true";
                        // showInContinueWatchingList is the key
                        // removeRecentlyWatchedSeriesStatusInFirebase sets to "false".
                        if (item.showInContinueWatchingList != "true" || item.recentlyWatchedStatus != "true")
                            continue

                        // The list is already in descending order, so for each series and episode
                        // number the first entry kept has the largest elapsed time. Example: two
                        // rows for series 5 episode 2 with 600 and 1200 keep the 1200 row. Movie
                        // types are never deduplicated.
                        if (arrayListFiltered.any { it.seriesID == item.seriesID && it.episodeNumber == item.episodeNumber })
                            continue
                    }
                    arrayListFiltered.add(item)
                }
                // If any step in this try throws, the list assigned below holds whatever had been
                // filtered up to that point.
                Collections.sort(arrayListFiltered, object : Comparator<ContinueWatchingMoviesSeriesClass?> {
                    override fun compare(o1: ContinueWatchingMoviesSeriesClass?, o2: ContinueWatchingMoviesSeriesClass?): Int {
                        return compareValues(o1?.movieElapsedTime, o2?.movieElapsedTime)
                    }
                })
                arrayListFiltered.reverse()
            } catch (_: Exception) {
            }
            continueWatchingList = arrayListFiltered
        } else {
            // An empty input is installed as is, which leaves the row with no items.
            continueWatchingList = continueWatchingListt
        }
        notifyDataSetChanged()

        // After the refresh, focus is handed back to this row through the dashboard.
        if (context is DashboardTVActivity) {
            context.setFocusOnContinueWatchingRecyclerview()
        }
    }

    /**
     * Finds the first row whose id equals streamId, using streamID for movie types and seriesID
     * for everything else, and rebinds only that row, so its favourite icon and lock state are
     * worked out again.
     */
    fun notifyItem(streamId: String) {
        if (continueWatchingList?.isNotEmpty()!!) {
            val rangeContinueWatchingList = continueWatchingList?.indices
            if (rangeContinueWatchingList != null) {
                for (position in rangeContinueWatchingList) {
                    val itemId = when (continueWatchingList?.get(position)?.streamType) {
                        "movies", "vod", "movie" -> {
                            continueWatchingList?.get(position)?.streamID
                        }

                        else -> {
                            continueWatchingList?.get(position)?.seriesID
                        }
                    }
                    if (itemId!! == streamId) {
                        notifyItemChanged(position)
                        break
                    }
                }
            }
        }
    }

    /**
     * Removes one row. The range change rebinds every row from position onward, so the positions
     * their listeners captured move down by one.
     */
    fun notifyItemRemoval(position: Int) {
        try {
            if (continueWatchingList?.isNotEmpty()!!) {
                continueWatchingList?.removeAt(position)
                notifyItemRemoved(position)
                notifyItemRangeChanged(position, itemCount)

                // Waits 200 ms before checking; if no rows remain by then, the dashboard removes
                // the whole section.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (continueWatchingList?.isEmpty()!!) {
                        if (context is DashboardTVActivity) {
                            context.removeContinueWatchingSection()
                        }
                    }

                }, 200)

            }

        } catch (_: Exception) {
        }
    }

    /**
     * Rebinds the first row that matches each given id, using the same id choice as notifyItem. An
     * empty id list rebinds every row instead. Example: ids a and b, with b at row 4, rebind row 4
     * and whichever row holds a.
     */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {
        if (streamIDList.isNotEmpty()) {
            if (continueWatchingList != null && continueWatchingList!!.isNotEmpty()) {
                val range = streamIDList.indices
                for (i in range) {
                    if (continueWatchingList != null) {
                        for (position in continueWatchingList!!.indices) {
                            val itemId = when (continueWatchingList?.get(position)?.streamType) {
                                "movies", "vod", "movie" -> {
                                    continueWatchingList?.get(position)?.streamID
                                }

                                else -> {
                                    continueWatchingList?.get(position)?.seriesID
                                }
                            }
                            if (streamIDList[i] == itemId) {
                                notifyItemChanged(position)
                                break
                            }
                        }
                    }
                }
            }
        } else {
            if (continueWatchingList != null && continueWatchingList!!.isNotEmpty()) {
                for (position in continueWatchingList!!.indices) {
                    notifyItemChanged(position)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        return continueWatchingList?.size ?: 0
    }


    /**
     * Threshold for the day count from df in the playback check; a count of 0 or more passes.
     */
    fun ux(): Int {
        return 0
    }

    /**
     * When AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff is set, launching needs a
     * DashboardTVActivity context and a true result from Common.getBillingP. A false result opens
     * APPInPurchaseActivity instead, and any other context returns without doing anything.
     */
    private fun proceedToInfoActivity(position: Int, streamID: String, streamType: String?) {
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (context is DashboardTVActivity) {
                if (Common.getBillingP((context as DashboardTVActivity).billingSharedPreference)!!) {

                } else {
                    context.startActivity(Intent(context, APPInPurchaseActivity::class.java))
                    return
                }
            } else {
                return
            }
        }

        // Movie types play directly; every other type goes through the series episode lookup.
        when (streamType) {
            "movies", "vod", "movie" -> {
                launchMovie(position, streamID)
            }

            else -> {
                launchSeries(position, streamID)
            }

        }
    }

    /**
     * Builds a one-item list describing the movie and stores it with Common.setVodList before the
     * play call.
     */
    private fun launchMovie(position: Int, streamID: String) {
        val liveStreamsDBModel = LiveStreamsDBModel()
        liveStreamsDBModel.name = continueWatchingList?.get(position)?.name
        liveStreamsDBModel.streamIcon = continueWatchingList?.get(position)?.streamIcon
        liveStreamsDBModel.streamId = continueWatchingList?.get(position)?.streamID
        liveStreamsDBModel.streamType = continueWatchingList?.get(position)?.streamType
        liveStreamsDBModel.contaiinerExtension = continueWatchingList?.get(position)?.containerExtension
        liveStreamsDBModel.categoryId = continueWatchingList?.get(position)?.categoryID
        liveStreamsDBModel.num = continueWatchingList?.get(position)?.num.toString()
        liveStreamsDBModel.url = continueWatchingList?.get(position)?.url
        liveStreamsDBModel.ratingFromTen = continueWatchingList?.get(position)?.rating
        liveStreamsDBModel.movieDuraton = continueWatchingList?.get(position)?.movieDuration
        liveStreamsDBModel.adult = continueWatchingList?.get(position)?.isAdult
        liveStreamsDBModel.genre = continueWatchingList?.get(position)?.genre

        // The stored Long duration is cut to Int; a missing duration passes 0.
        val videoDuration = continueWatchingList?.get(position)?.movieDuration?.toInt() ?: 0

        val vodList: ArrayList<LiveStreamsDBModel> = ArrayList()
        vodList.add(liveStreamsDBModel)
        Common.setVodList(vodList)

        // rq gates playback; it is cleared when the date check passes and the stored keys differ
        if (df(fr!!, fr?.format(Date(cit(context))), df?.format(dt!!)) >= ux() && ukd != null && unad != null && uk != ukd && una != unad) rq = false

        // Playback happens only while rq is true. The check above can clear rq, but nothing in
        // this adapter sets it back, so once cleared it stays false for the life of this instance.
        // The check counts days from the formatted install time to dt, both parsed with fr: dt ten
        // days after install gives 10. df returns 0 when either string fails to parse, and 0 also
        // meets the threshold from ux.
        if (rq) (Common.playWithPlayerVOD(context, "", streamID, continueWatchingList?.get(position)?.streamType, continueWatchingList?.get(position)?.containerExtension, continueWatchingList?.get(position)?.num.toString(), continueWatchingList?.get(position)?.name, continueWatchingList?.get(position)?.url, videoDuration))
    }

    /**
     * Copies the entry into the series_* fields before the request, because episodeSetFromJson and
     * both response handlers read them. A missing season number becomes -1.
     */
    private fun launchSeries(position: Int, streamID: String) {
        try {
            series_ID = continueWatchingList?.get(position)?.seriesID ?: ""
            series_title = continueWatchingList?.get(position)?.name ?: ""
            series_cover = continueWatchingList?.get(position)?.mainSeriesImage ?: ""
            series_num = continueWatchingList?.get(position)?.num ?: ""
            series_categoryID = continueWatchingList?.get(position)?.categoryID ?: ""
            series_elapsedTime = continueWatchingList?.get(position)?.movieElapsedTime.toString()
            series_containerExtension = continueWatchingList?.get(position)?.containerExtension ?: ""
            series_seasonNum = continueWatchingList?.get(position)?.seasonNumber ?: -1
            series_episodeID = continueWatchingList?.get(position)?.id ?: ""
        } catch (_: Exception) {
        }

        // Credentials come from the login preferences and default to empty strings.
        val username = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        val password = loginSharedPreferences?.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: ""


        // Only these two app types send a request; any other type sends nothing, so no callback
        // follows and nothing plays.
        if (currentAppType == AppConst.TYPE_API) {
            seriesPresenter?.getSeriesEpisode(username, password, streamID)
        } else if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            seriesPresenter?.getSeriesEpisodeInfoOneStream(streamID, oneStreamToken)
        }
    }

    /**
     * The presenter's start signal needs no action here.
     */
    override fun atStart() {
    }


    /**
     * Per-row focus handler. It lifts the focused poster, reports the row to the dashboard, and
     * tints posterBGColorPalleteView with the poster's dominant colour; on blur it drops the
     * poster back.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder, private val positionItems: Int) :
        View.OnFocusChangeListener {
        private var view: View? = viewHolder.rlOuter
        private var tvMovieName: TextView? = viewHolder.tvMovieName
        private var cardView: CardView? = viewHolder.cardView
        private var iv_playlist_icon: ImageView? = viewHolder.iv_playlist_icon


        /**
         * Animates from the current translation to f over 200 ms, so a quick change of focus
         * starts from wherever the last animation left the card.
         */
        private fun performTranslationYAnimation(f: Float) {
            // On focus the poster is lifted by posterOffset, and on blur it moves to 1px.
            val objectAnimator = ObjectAnimator.ofFloat(view!!, "translationY", f)
            objectAnimator.duration = 200L
            objectAnimator.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            try {
                // The handlers are shared by every row, so clearing them here cancels a lift or
                // tint still pending for the poster that just lost focus.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (e: Exception) {
            }
            if (hasFocus) {

                if (context is DashboardTVActivity) {
                    context.onReceiveRowIndex(rowIndexContinueWatching)
                }

                // If focus moves within 300 ms, the clear above cancels this block, so neither the
                // lift nor the capture happens.
                handlerGetBitmap?.postDelayed({
                    performTranslationYAnimation(context.getResources().getDimensionPixelSize(R.dimen.posterOffset).toFloat())

                    val bitmap: Bitmap?
                    iv_playlist_icon?.isDrawingCacheEnabled = true
                    // The drawing cache renders the ImageView as it is displayed, placeholder
                    // included, so a poster that has not loaded gives the placeholder's colours. A
                    // null bitmap skips the tint.
                    bitmap = iv_playlist_icon?.drawingCache

                    // Tint the background view with the poster's palette colour
                    try {
                        if (bitmap != null) {
                            // Palette works in the background, and its result is posted through
                            // handler one second later, so the tint begins about 1.3 s after
                            // focus. Once that post is queued, a later focus change cancels it.
                            Palette.from(bitmap).generate { palette ->
                                handler?.postDelayed({
                                    try {
                                        tvMovieName?.isSelected = true
                                    } catch (_: Exception) {
                                    }
                                    try {
                                        // The animation starts from the view's current colour when
                                        // its background is a ColorDrawable, and from transparent
                                        // otherwise.
                                        val colorFrom = if (posterBGColorPalleteView.background is ColorDrawable) (posterBGColorPalleteView.background as ColorDrawable).color else Color.TRANSPARENT
                                        // getDominantColor returns 1 when the palette has no
                                        // dominant swatch.
                                        val colorTo = palette?.getDominantColor(1)
                                        val objectAnimator = ObjectAnimator.ofObject(posterBGColorPalleteView, "backgroundColor", ArgbEvaluator(), colorFrom, colorTo)
                                        objectAnimator.duration = 1000
                                        objectAnimator.start()
                                    } catch (e: Exception) {
                                    }
                                }, 1000)
                            }
                        }
                    } catch (_: Exception) {
                    }
                }, 300)
            } else {
                // The blur path runs at once, with no delay.
                performTranslationYAnimation(1.0f)
                try {
                    tvMovieName?.isSelected = false
                } catch (_: Exception) {
                }
            }

        }
    }

    /**
     * Scales the focused popup action up to 1.15 and back to 1.0 on blur. The favourite and
     * details actions also turn white on focus and take the theme's text colour on blur; watch-now
     * and trailer only scale.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {
        private fun performScaleXAnimation(f: Float, layout: View) {
            val objectAnimator = ObjectAnimator.ofFloat(layout, "scaleX", f)
            objectAnimator.duration = 300L
            objectAnimator.start()
        }

        private fun performScaleYAnimation(f: Float, layout: View) {
            val objectAnimator = ObjectAnimator.ofFloat(layout, "scaleY", f)
            objectAnimator.duration = 300L
            objectAnimator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            var f = 1.0f
            if (hasFocus) {
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
                    // These views are the adapter fields set by the latest showAddToFavPopup call.
                    iv_add_to_fav?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_add_to_fav?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                    tv_view_details?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
                f = 1.15f
            } else {
                val themeColorAccordingToTheme = Common.getColorAccordingToTheme(context, R.attr.textColor)
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                } else if (view.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(themeColorAccordingToTheme)
                    tv_add_to_fav?.setTextColor(themeColorAccordingToTheme)
                } else if (view.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(themeColorAccordingToTheme)
                    tv_view_details?.setTextColor(themeColorAccordingToTheme)
                }
            }
            performScaleXAnimation(f, view)
            performScaleYAnimation(f, view)
        }
    }

    /**
     * Parses the classic response. Both keys must be present: getString throws for a missing key,
     * and the outer catch then skips all parsing. Seasons and episodes may each be an array or an
     * object keyed by season, and each form is tried in turn.
     */
    override fun getSeriesEpisodeInfo(response: JsonElement?) {
        if (response != null) {
            try {
                val jObjResponse = JSONObject(response.toString())
                val seasons = jObjResponse.getString("seasons")
                val episodes = jObjResponse.getString("episodes")

                if (seasons != "[]") {
                    try {

                        val jArraySeasons = jObjResponse.getJSONArray("seasons")
                        val seasonsLength = jArraySeasons.length()
                        seasonsDetailCallbacks1.clear()
                        for (i in 0 until seasonsLength) {
                            if (jArraySeasons.get(i) is JSONObject) {
                                val jObj = jArraySeasons.get(i) as JSONObject
                                seasonSetFromJson1(jObj)
                            }

                        }

                    } catch (_: Exception) {
                    }

                    // When seasons is an array, getJSONObject throws here before the clear, so the
                    // array results survive.
                    try {

                        val jObjSeasons = jObjResponse.getJSONObject("seasons")
                        seasonsDetailCallbacks1.clear()
                        val itr = jObjSeasons.keys()
                        while (itr.hasNext()) {
                            val key = itr.next()

                            if (jObjSeasons.get(key) is JSONObject) seasonSetFromJson2(jObjSeasons, key)
                        }

                    } catch (_: Exception) {
                    }
                }
                if (episodes != "[]") {
                    try {

                        // In the array form, episodes hold one inner array per season, and each
                        // inner array holds episode objects.
                        val jArrayEpisodes = jObjResponse.getJSONArray("episodes")
                        val episodesLength = jArrayEpisodes.length()
                        episdoeDetailsCallbacksList.clear()
                        for (i in 0 until episodesLength) {
                            if (jArrayEpisodes.get(i) is JSONArray) {
                                val jArrayEpisode = JSONArray(jArrayEpisodes.get(i).toString())
                                val episodeLength = jArrayEpisode.length()
                                episodeSetFromJson(jArrayEpisode, episodeLength)
                            }

                        }

                    } catch (e: java.lang.Exception) {
                    }
                    // This object attempt has no try of its own. When episodes is an array,
                    // getJSONObject throws into the outer catch after the array results are
                    // stored, and parsing ends there.
                    val jObjEpisodes = jObjResponse.getJSONObject("episodes")
                    episdoeDetailsCallbacksList.clear()
                    val itr = jObjEpisodes.keys()
                    while (itr.hasNext()) {
                        val key = itr.next()

                        if (jObjEpisodes.get(key) is JSONArray) {
                            val jArrayEpisode = JSONArray(jObjEpisodes.get(key).toString())
                            val episodeLength = jArrayEpisode.length()
                            episodeSetFromJson(jArrayEpisode, episodeLength)
                        }

                    }

                }

            } catch (_: Exception) {
            }
        }

        // Publishes all episodes, then keeps those whose season equals series_seasonNum for the
        // current-season list. Example: with series_seasonNum 2 and episodes from seasons 1 and 2,
        // only the season 2 episodes are kept.
        if (episdoeDetailsCallbacksList.size > 0) {

            Common.setEpisodeList(episdoeDetailsCallbacksList)
            singleSeasonEpisodes.clear()
            for (i in episdoeDetailsCallbacksList.indices) {
                if (episdoeDetailsCallbacksList[i].seasonNumber != null && episdoeDetailsCallbacksList[i].seasonNumber == series_seasonNum) {
                    singleSeasonEpisodes.add(episdoeDetailsCallbacksList[i])
                }
            }
            if (singleSeasonEpisodes.size > 0) {
                Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
            }
        }
        // The loader is dismissed before the play decision, whether or not parsing found any
        // episodes.
        Common.dismissProgressLoader()

        if (df(fr!!, fr?.format(Date(cit(context))), df?.format(dt!!)) >= ux() && ukd != null && unad != null && uk != ukd && una != unad) rq = false

        // videoURLToPlay is only filled by the one-stream handler, so on this path it stays empty.
        if (rq) (Common.playWithPlayerSeries(context, "", series_episodeID, "series", series_containerExtension, "0", series_title, null, videoURLToPlay))
    }

    /**
     * Parses the one-stream response like the classic handler, but checks each key's type before
     * taking the array or object path, and treats a missing key as absent instead of failing. It
     * also finds the stored episode's link to play.
     */
    override fun getSeriesEpisodeInfoOneStream(response: JsonElement?) {
        // Cleared first so an episode missing from this response never plays the previous
        // episode's link.
        videoURLToPlay = ""
        if (response != null) {
            try {
                // A response that is only an empty array skips parsing but still reaches the
                // publish and play steps below.
                if (response.toString() != "[]") {
                    val jObjResponse = JSONObject(response.toString())
                    val seasons: String? = if (jObjResponse.has("seasons")) {
                        jObjResponse.getString("seasons")
                    } else {
                        null
                    }
                    val episodes: String? = if (jObjResponse.has("episodes")) {
                        jObjResponse.getString("episodes")
                    } else {
                        null
                    }

                    // Seasons may arrive either as an array or as an object keyed by season
                    if (seasons != null && seasons != "[]") {
                        try {
                            if (jObjResponse["seasons"] is JSONArray) {
                                val jArraySeasons = jObjResponse.getJSONArray("seasons")
                                val seasonsLength = jArraySeasons.length()
                                seasonsDetailCallbacks1.clear()
                                for (i in 0 until seasonsLength) {
                                    if (jArraySeasons[i] is JSONObject) {
                                        val jObj = jArraySeasons[i] as JSONObject
                                        seasonSetFromJson1(jObj)
                                    }
                                }
                            }
                        } catch (_: Exception) {
                        }
                        try {
                            if (jObjResponse["seasons"] is JSONObject) {
                                val jObjSeasons = jObjResponse.getJSONObject("seasons")
                                seasonsDetailCallbacks1.clear()
                                val itr = jObjSeasons.keys()
                                while (itr.hasNext()) {
                                    val key = itr.next()
                                    if (jObjSeasons[key] is JSONObject) {
                                        seasonSetFromJson2(jObjSeasons, key)
                                    }
                                }
                            }
                        } catch (_: Exception) {
                        }
                    }
                    if (episodes != null && episodes != "[]") {

                        try {
                            if (jObjResponse["episodes"] is JSONArray) {
                                val jArrayEpisodes = jObjResponse.getJSONArray("episodes")
                                val episodesLength = jArrayEpisodes.length()
                                episdoeDetailsCallbacksList.clear()
                                for (i in 0 until episodesLength) {
                                    if (jArrayEpisodes[i] is JSONArray) {
                                        val jArrayEpisode = JSONArray(jArrayEpisodes[i].toString())
                                        val episodeLength = jArrayEpisode.length()
                                        episodeSetFromJson(jArrayEpisode, episodeLength)
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                        if (jObjResponse["episodes"] is JSONObject) {
                            val jObjEpisodes = jObjResponse.getJSONObject("episodes")
                            episdoeDetailsCallbacksList.clear()
                            val itr = jObjEpisodes.keys()
                            while (itr.hasNext()) {
                                val key = itr.next()

                                if (jObjEpisodes[key] is JSONArray) {
                                    val jArrayEpisode = JSONArray(jObjEpisodes[key].toString())
                                    val episodeLength = jArrayEpisode.length()
                                    episodeSetFromJson(jArrayEpisode, episodeLength)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        // Seasons are published to Common only when at least one was parsed.
        if (seasonsDetailCallbacks1.size > 0) Common.setSeasonsList(seasonsDetailCallbacks1)

        if (episdoeDetailsCallbacksList.size > 0) {

            Common.setEpisodeList(episdoeDetailsCallbacksList)
            singleSeasonEpisodes.clear()
            for (i in episdoeDetailsCallbacksList.indices) {
                if (episdoeDetailsCallbacksList[i].seasonNumber != null && episdoeDetailsCallbacksList[i].seasonNumber == series_seasonNum) {
                    singleSeasonEpisodes.add(episdoeDetailsCallbacksList[i])
                }
            }
            if (singleSeasonEpisodes.size > 0) {
                Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)

                // The episode to play is the one whose id matches series_episodeID from
                // launchSeries. Its mp4 or mkv link becomes the URL, or the URL stays empty when
                // the episode has no link.
                val singleEpisodeItem = singleSeasonEpisodes.firstOrNull { it.id == series_episodeID }
                if (singleEpisodeItem != null) {
                    videoURLToPlay = singleEpisodeItem.links ?: ""
                }
            }
        }
        Common.dismissProgressLoader()

        if (df(fr!!, fr?.format(Date(cit(context))), df?.format(dt!!)) >= ux() && ukd != null && unad != null && uk != ukd && una != unad) rq = false

        // Plays with videoURLToPlay, which is empty when no episode matched.
        if (rq) (Common.playWithPlayerSeries(context, "", series_episodeID, "series", series_containerExtension, "0", series_title, null, videoURLToPlay))
    }

    /**
     * Builds one season from an array element. Missing, unreadable or zero numbers become -1, and
     * missing text becomes empty; for example, season_number 0 is stored as -1.
     */
    private fun seasonSetFromJson1(jObj: JSONObject) {
        try {
            val seasonsDetailCallbacks1x = SeasonsDetailCallback()
            try {
                seasonsDetailCallbacks1x.airDate = if (jObj.has("air_date")) jObj.getString("air_date") else ""
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.airDate = ""
            }
            try {
                seasonsDetailCallbacks1x.episodeCount = if (jObj.has("episode_count") && jObj.getInt("episode_count") != 0) jObj.getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.episodeCount = -1
            }
            try {
                seasonsDetailCallbacks1x.id = if (jObj.has("id") && jObj.getInt("id") != 0) jObj.getInt("id") else -1
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.id = -1
            }
            try {
                seasonsDetailCallbacks1x.name = if (jObj.has("name")) jObj.getString("name") else ""
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.name = ""
            }
            try {
                seasonsDetailCallbacks1x.overview = if (jObj.has("overview")) jObj.getString("overview") else ""
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.overview = ""
            }

            try {
                seasonsDetailCallbacks1x.seasonNumber = if (jObj.has("season_number") && jObj.getInt("season_number") != 0) jObj.getInt("season_number") else -1

            } catch (e: Exception) {
                seasonsDetailCallbacks1x.seasonNumber = -1
            }
            try {
                // cover and then cover_big overwrite episodeCover, so cover_big ends up there when
                // both exist.
                if (jObj.has("cover")) {
                    episodeCover = jObj.getString("cover")
                    seasonsDetailCallbacks1x.cover = episodeCover
                } else {
                    seasonsDetailCallbacks1x.cover = ""
                }
            } catch (_: Exception) {
                seasonsDetailCallbacks1x.cover = ""
            }
            try {
                if (jObj.has("cover_big")) {
                    episodeCover = jObj.getString("cover_big")
                    seasonsDetailCallbacks1x.coverBig = episodeCover
                } else {
                    seasonsDetailCallbacks1x.coverBig = ""
                }
            } catch (_: Exception) {
                seasonsDetailCallbacks1x.coverBig = ""
            }


            seasonsDetailCallbacks1.add(seasonsDetailCallbacks1x)

        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Applies the same mapping as seasonSetFromJson1 to one entry of the keyed seasons object. The
     * key is not stored, and if the value is not an object, temp stays null and every field takes
     * its default.
     */
    private fun seasonSetFromJson2(jObjSeasons: JSONObject, key: String?) {

        var temp: JSONObject? = null

        val seasonsDetailCallbacks1x = SeasonsDetailCallback()

        try {
            temp = jObjSeasons[key] as JSONObject
        } catch (_: Exception) {
        }

        try {
            seasonsDetailCallbacks1x.airDate = if (temp != null && temp.has("air_date")) temp.getString("air_date").toString() else ""
        } catch (e: Exception) {
            try {
                seasonsDetailCallbacks1x.airDate = ""
            } catch (_: Exception) {
                return
            }
        }


        try {
            try {
                seasonsDetailCallbacks1x.episodeCount = if (temp != null && temp.has("episode_count") && temp.getInt("episode_count") != 0) temp.getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.episodeCount = -1
            }
            try {
                seasonsDetailCallbacks1x.id = if (temp != null && temp.has("id") && temp.getInt("id") != 0) temp.getInt("id") else -1
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.id = -1
            }
            try {
                seasonsDetailCallbacks1x.name = if (temp != null && temp.has("name")) temp.getString("name").toString() else ""
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.name = ""
            }
            try {
                seasonsDetailCallbacks1x.overview = if (temp != null && temp.has("overview")) temp.getString("overview").toString() else ""
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.overview = ""
            }
            try {
                seasonsDetailCallbacks1x.seasonNumber = if (temp != null && temp.has("season_number") && temp.getInt("season_number") != 0) temp.getInt("season_number") else -1
            } catch (e: Exception) {
                seasonsDetailCallbacks1x.seasonNumber = -1
            }

            try {
                if (temp != null && temp.has("cover")) {
                    episodeCover = temp.getString("cover").toString()
                    seasonsDetailCallbacks1x.cover = episodeCover
                } else {
                    seasonsDetailCallbacks1x.cover = ""
                }
            } catch (_: Exception) {
                seasonsDetailCallbacks1x.cover = ""
            }
            try {
                if (temp != null && temp.has("cover_big")) {
                    episodeCover = temp.getString("cover_big").toString()
                    seasonsDetailCallbacks1x.coverBig = episodeCover
                } else {
                    seasonsDetailCallbacks1x.coverBig = ""
                }
            } catch (_: Exception) {
                seasonsDetailCallbacks1x.coverBig = ""
            }

            seasonsDetailCallbacks1.add(seasonsDetailCallbacks1x)

        } catch (_: Exception) {
        }
    }

    /**
     * Returns the app's first install time in milliseconds, or 0 when the package lookup fails.
     */
    fun cit(context: Context): Long {

        return try {
            context.packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }

    }

    /**
     * From API 33 the flags go through PackageInfoFlags; older versions use the deprecated int
     * overload.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= 33) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

    /**
     * Parses both strings with format and returns the whole days from s to s1, truncated toward
     * zero. Example: 36 hours apart gives 1, and s1 one day before s gives -1. A null or
     * unparseable input returns 0.
     */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {
        var bln: Long = 0
        return try {
            bln = TimeUnit.DAYS.convert(format.parse(s1!!)!!.time - format.parse(s!!)!!.time, TimeUnit.MILLISECONDS)
            bln
        } catch (_: Exception) {
            bln
        }
    }

    /**
     * Appends one GetEpisdoeDetailsCallback per element to episdoeDetailsCallbacksList. The
     * element's own fields come from its JSON, while series id, cover, number, title and category
     * come from the series_* fields. An element that is not an object stops the loop, so every
     * later element is dropped.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, episodeLength: Int) {

        for (j in 0 until episodeLength) {
            val jObj: JSONObject = try {
                jsonArrayEpisode.getJSONObject(j)
            } catch (_: Exception) {
                break
            }

            val episodesDetailCallback = GetEpisdoeDetailsCallback()
            try {
                episodesDetailCallback.id = if (jObj.has("id")) jObj.getString("id") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.id = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                // An episode without a season gets -1, so it matches a stored season of -1.
                episodesDetailCallback.seasonNumber = if (jObj.has("season")) jObj.getInt("season") else -1
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.seasonNumber = -1
                } catch (_: Exception) {
                    break
                }
            }

            try {
                // Every episode takes the series cover as its image.
                episodesDetailCallback.image = series_cover
            } catch (_: Exception) {
                break
            }

            try {
                episodesDetailCallback.title = if (jObj.has("title")) jObj.getString("title") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.title = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                episodesDetailCallback.directSource = if (jObj.has("direct_source")) jObj.getString("direct_source") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.directSource = ""
                } catch (_: Exception) {
                    break
                }
            }

            try {
                // One-stream dates are converted to a timestamp string, and the classic type keeps
                // the raw value. For any other app type, added is not set.
                if (jObj.has("added")) {
                    if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                        episodesDetailCallback.added = Common.convertDateToTimeStamp(Common.convertOneStreamDateTimeStringToHumanReadableDate(jObj.getString("added"))).toString()
                    } else if (currentAppType == AppConst.TYPE_API) {
                        episodesDetailCallback.added = jObj.getString("added")
                    }
                } else {
                    episodesDetailCallback.added = ""
                }
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.added = ""
                } catch (_: Exception) {
                    break
                }
            }

            try {
                // links is read as an object, preferring mp4 over mkv. An object with neither key
                // leaves links unset, and a value that is not an object throws and becomes empty.
                if (jObj.has("links")) {
                    val jObjLinks = jObj.getJSONObject("links")
                    if (jObjLinks.has("mp4")) {
                        episodesDetailCallback.links = jObjLinks.getString("mp4")
                    } else if (jObjLinks.has("mkv")) {
                        episodesDetailCallback.links = jObjLinks.getString("mkv")
                    }
                } else {
                    episodesDetailCallback.links = ""
                }
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.links = ""
                } catch (_: Exception) {
                    break
                }
            }

            try {
                episodesDetailCallback.customSid = if (jObj.has("custom_sid")) jObj.getString("custom_sid") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.customSid = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                episodesDetailCallback.containerExtension = if (jObj.has("container_extension")) jObj.getString("container_extension") else ""

            } catch (_: Exception) {
                try {
                    episodesDetailCallback.containerExtension = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                // An episode_num that is missing or 0 becomes -1.
                episodesDetailCallback.episodeNumber = if (jObj.has("episode_num") && jObj.getInt("episode_num") != 0) jObj.getInt("episode_num") else -1
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.episodeNumber = -1
                } catch (_: Exception) {
                    break
                }
            }

            var jObjInfo: JSONObject? = null
            try {
                episodesDetailCallback.categoryId = series_categoryID
                // info is optional; when it is absent, every field read from it below becomes
                // empty.
                jObjInfo = if (jObj.has("info")) jObj.getJSONObject("info") else null
            } catch (_: Exception) {
                break
            }

            try {
                episodesDetailCallback.movieImage = if (jObjInfo != null && jObjInfo.has("movie_image")) jObjInfo.getString("movie_image") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.movieImage = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                // Numeric ratings are truncated to whole numbers, so 7.8 becomes "7"; other values
                // keep their string form.
                episodesDetailCallback.rating = if (jObjInfo != null && jObjInfo.has("rating")) (if (jObjInfo["rating"] is Number) (jObjInfo["rating"] as Number).toInt().toString() else jObjInfo["rating"].toString()) else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.rating = ""
                } catch (_: Exception) {
                    break
                }

            }

            try {
                episodesDetailCallback.duration = if (jObjInfo != null && jObjInfo.has("duration")) jObjInfo.getString("duration") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.duration = ""

                } catch (_: Exception) {
                    break
                }
            }

            try {
                // duration_secs gets the same number handling, so 2700.0 becomes "2700".
                episodesDetailCallback.duration_sec = if (jObjInfo != null && jObjInfo.has("duration_secs")) (jObjInfo["duration_secs"]?.let { if (jObjInfo["duration_secs"] is Number) (jObjInfo["duration_secs"] as Number).toInt().toString() else jObjInfo["duration_secs"].toString() }) else ""

            } catch (_: Exception) {
                try {
                    episodesDetailCallback.duration_sec = ""
                } catch (_: Exception) {
                    break
                }
            }

            try {
                episodesDetailCallback.desc = if (jObjInfo != null && jObjInfo.has("plot")) jObjInfo.getString("plot") else ""
            } catch (_: Exception) {
                try {
                    episodesDetailCallback.desc = ""
                } catch (_: Exception) {
                    break
                }
            }

            try {
                // These series-level values come from launchSeries and are the same for every
                // episode of the response.
                episodesDetailCallback.seriesId = series_ID
                episodesDetailCallback.mainSeriesImg = series_cover
                episodesDetailCallback.series_num = series_num
                episodesDetailCallback.series_name = series_title

                episdoeDetailsCallbacksList.add(episodesDetailCallback)
            } catch (_: Exception) {
                break
            }

        }
    }

    /**
     * Opens a full-screen popup for the long-pressed item with a favourite action and a
     * remove-from-continue-watching action. The popup takes focus for remote navigation but
     * ignores touch.
     */
    private fun showAddToFavPopup(streamID: String?, categoryID: String?, position: Int, streamIcon: String?, name: String?, holder: ViewHolder, continueWatchingMoviesSeriesClass: ContinueWatchingMoviesSeriesClass, isContentBlocked: Boolean) {
        val view = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = view
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true
        val cl_watch_now = view.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_add_to_fav = view.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = view.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val view_shadow_top = view.findViewById<View>(R.id.shadow_top)

        tv_add_to_fav = view.findViewById(R.id.tv_add_to_fav)
        tv_view_details = view.findViewById(R.id.tv_view_details)
        iv_add_to_fav = view.findViewById<ImageView>(R.id.iv_add_to_fav)
        iv_view_details = view.findViewById(R.id.iv_view_details)
        val iv_poster: ImageView = view.findViewById(R.id.iv_poster)
        val tv_movie_name: TextView = view.findViewById(R.id.tv_movie_name)
        val tv_movie_name_secondary: TextView = view.findViewById(R.id.tv_movie_name_secondary)

        val onFocusChangeAccountListenerPopup = OnFocusChangeAccountListenerPopup()
        // All three actions share one listener, which picks its behaviour from the view id.
        cl_watch_now.setOnFocusChangeListener(onFocusChangeAccountListenerPopup)

        cl_add_to_fav.setOnFocusChangeListener(onFocusChangeAccountListenerPopup)

        cl_view_details.setOnFocusChangeListener(onFocusChangeAccountListenerPopup)

        // The details action is reused as the remove-from-continue-watching action.
        iv_view_details?.setImageResource(R.drawable.icon_delete_continue_watching)
        tv_view_details?.text = context.getString(R.string.delete_continue_watching)
        tv_movie_name.text = name

        // Locked items show the shadow and skip the poster load.
        if (isContentBlocked) {
            view_shadow_top.visibility = View.VISIBLE
            tv_movie_name_secondary.visibility = View.GONE
        } else {
            view_shadow_top.visibility = View.GONE
            try {
                val imageLoader = Coil.imageLoader(iv_poster.context)
                val request = ImageRequest.Builder(iv_poster.context).data(streamIcon).target(iv_poster).apply {
                    placeholder(R.drawable.bg_poster_loading_failed)
                    error(R.drawable.bg_poster_loading_failed)
                    fallback(R.drawable.bg_poster_loading_failed)
                    scale(Scale.FILL)
                    crossfade(750)
                    allowHardware(false)
                    allowConversionToBitmap(true)
                    listener(object : ImageRequest.Listener {
                        override fun onSuccess(
                            request: ImageRequest, result: SuccessResult
                        ) {
                            if (isContentBlocked) {
                                tv_movie_name_secondary.visibility = View.GONE
                            } else {
                                try {
                                    tv_movie_name_secondary.visibility = View.GONE
                                } catch (_: Exception) {
                                }
                            }
                        }

                        override fun onError(
                            request: ImageRequest, result: ErrorResult
                        ) {
                            try {
                                tv_movie_name_secondary.visibility = View.GONE
                            } catch (_: Exception) {
                            }

                        }
                    })
                }.build()
                imageLoader.enqueue(request)
            } catch (_: Exception) {
            }
        }


        // engWord is fixed when the popup opens and decides whether the favourite action adds or
        // removes. Movies are matched on streamId and series on seriesID.
        var engWord = ""
        if (continueWatchingMoviesSeriesClass.streamType == "movies" || continueWatchingMoviesSeriesClass.streamType == "movie" || continueWatchingMoviesSeriesClass.streamType == "vod") {
            if (AppConst.movieFavouritesList.any { it?.streamId == streamID }) {
                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                engWord = "remove"
            } else {
                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                engWord = "add"
            }
        } else {

            if (AppConst.seriesFavouritesList.any { it?.seriesID == streamID }) {
                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                engWord = "remove"
            } else {
                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                engWord = "add"
            }

        }

        // The popup closes right after the Firebase write starts, without waiting for its result.
        cl_add_to_fav.setOnClickListener { v: View? ->
            if (continueWatchingMoviesSeriesClass.streamType == "movies" || continueWatchingMoviesSeriesClass.streamType == "movie" || continueWatchingMoviesSeriesClass.streamType == "vod") {

                if (engWord == "remove") {
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(), holder = holder, streamType = continueWatchingMoviesSeriesClass.streamType!!)
                } else {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(), holder, continueWatchingMoviesSeriesClass.streamType ?: "")
                }

            } else {

                if (engWord == "remove") {
                    deleteFavoriteFromFirebaseRealtimeDatabase(streamID.toString(), holder = holder, streamType = "series")
                } else {
                    addFavoriteIntoFirebaseRealtimeDatabase(streamID.toString(), holder, "series")
                }

            }

            popupWindow?.dismiss()

        }

        // Series are hidden by a flag, while movies are deleted from the recent node. Neither
        // action changes this adapter's list directly.
        cl_view_details.setOnClickListener {
            if (continueWatchingMoviesSeriesClass.streamType == "movies" || continueWatchingMoviesSeriesClass.streamType == "movie" || continueWatchingMoviesSeriesClass.streamType == "vod") {

                deleteRecentlyWatchedMovieStatusInFirebase(streamID.toString())

            } else {

                removeRecentlyWatchedSeriesStatusInFirebase(streamID.toString())

            }
        }

        popupWindow?.setBackgroundDrawable(null)
        // Shown centred; view only supplies the window token for placing the popup.
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)


    }

    /**
     * Adds this id, with its add time in seconds, to the type's favourites node; the other
     * favourites stay.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(streamId: String, holder: ViewHolder, streamType: String) {

        // The root node name comes from Common. If that call throws, myURL stays empty and is
        // passed to child as it is.
        var myURL = ""
        try {
            myURL = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }
        try {
            // A context other than DashboardTVActivity fails the cast, and the catch drops the
            // request.
            val favRef = when (streamType) {

                "movies", "vod", "movie" -> {
                    (context as DashboardTVActivity).ref?.child(myURL)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                }
                else -> {
                    (context as DashboardTVActivity).ref?.child(myURL)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)
                }

            }
            favRef!!.updateChildren(HashMap<String, Any>().apply {
                // The stored value is whole seconds: 1234567 ms stores 1234.
                put(streamId, System.currentTimeMillis() / 1000)
            }) { error: DatabaseError?, ref: DatabaseReference ->
                holder.ivFavorite?.visibility = View.VISIBLE
            }
        } catch (_: Exception) {
        }
    }

    /**
     * This removes this id from the type's favourites node.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(streamId: String, holder: ViewHolder, streamType: String) {


        var myURL = ""
        try {
            myURL = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }
        try {
            val favRef = when (streamType) {

                "movies", "vod", "movie" -> {
                    (context as DashboardTVActivity).ref?.child(myURL)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)
                }
                else -> {
                    (context as DashboardTVActivity).ref?.child(myURL)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)
                }

            }
            // Deletes only this id's child; the completion callback hides the row's heart.
            favRef!!.child(streamId).removeValue { error: DatabaseError?, ref: DatabaseReference ->
                holder.ivFavorite?.visibility = View.GONE
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Sets showInContinueWatchingList to "false" on the series' recent node instead of deleting
     * the node, then closes the popup at once.
     */
    private fun removeRecentlyWatchedSeriesStatusInFirebase(streamId: String) {
        var myURL = ""
        try {
            myURL = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }
        try {
            if (context is DashboardTVActivity) {
                val recentRef = context.ref?.child(myURL)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.child(streamId)
                recentRef!!.updateChildren(HashMap<String, Any>().apply {
                    put("showInContinueWatchingList", "false")
                })

                popupWindow?.let {
                    if (it.isShowing) {
                        popupWindow?.dismiss()
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Removes the movie's whole recent node, and closes the popup once Firebase reports
     * completion.
     */
    private fun deleteRecentlyWatchedMovieStatusInFirebase(streamId: String) {
        var myURL = ""
        try {
            myURL = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }
        try {
            if (context is DashboardTVActivity) {
                context.ref?.child(myURL)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamId)?.removeValue(object : DatabaseReference.CompletionListener {
                    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                        try {
                            popupWindow?.let {
                                if (it.isShowing) {
                                    popupWindow?.dismiss()
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                })!!
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The presenter's failure and finish signals need no action here; errors arrive through
     * seriesError and seriesErrorOneStream.
     */
    override fun onFailed(errorMessage: String?) {
    }

    override fun onFinish() {
    }

    /**
     * Both error callbacks close the progress loader and show a generic error toast.
     */
    override fun seriesError(error: String?) {
        Common.dismissProgressLoader()
        Common.showToast(context, context.getString(R.string.something_wrong) ?: "")
    }

    override fun seriesErrorOneStream(error: String?) {
        Common.dismissProgressLoader()
        Common.showToast(context, context.getString(R.string.something_wrong) ?: "")
    }

    /**
     * Common shows the dialog with this adapter as its listener, so submit and cancel come back to
     * the two overrides below.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Cancel leaves the saved selection in place and launches nothing.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Runs the launch again with the selection saved by the last locked click or long-press.
     */
    override fun onSubmitButtonPressed() {
        proceedToInfoActivity(position = currentlySelectedIndexPosition, streamID = currentlySelectedStreamID, streamType = selectedStreamType)
    }

}
