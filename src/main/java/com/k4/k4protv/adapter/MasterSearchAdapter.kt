/*
 * Shows search results of live channels, movies and series as poster cards in a RecyclerView, and
 * drives what happens when a card is focused, clicked or long-pressed. onBindViewHolder decides
 * per row whether the item's category is in the adult list, which icon view loads the image, and
 * whether a favourite badge shows. It then wires click, long-press and focus listeners. A click
 * opens an info screen or the player, or first asks for a password when the category is blocked. A
 * long press opens an options popup whose favourite toggle writes to or deletes from a realtime
 * database path. The selected* fields and the popup fields are shared adapter state: the password
 * callback and updateFavoriteStatusInPopUpWindow read them after a click or long press has set
 * them.
 */
package com.k4.k4protv.adapter

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TableLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.size.Scale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import com.k4.k4protv.R
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.LiveTVChannelPlayerActivityIJK
import com.k4.k4protv.activity.MoviesInfoActivity
import com.k4.k4protv.activity.SeriesInfoActivity
import com.k4.k4protv.callback.CustomKeyboardCallbackListener
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.SearchMoviesSeriesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.text.SimpleDateFormat
import java.util.Locale


/**
 * Adapter for the search grid. searchList may be null, and then the grid is empty. Every lookup
 * goes through safe calls, so a null list or a null element yields null values instead of a crash.
 * lifecycleScope is used for the password dialog and the EPG loading coroutine.
 * liveStreamDBHandler is only queried for EPG programmes.
 */
class MasterSearchAdapter(
    private val context: Context,
    private val searchList: ArrayList<SearchMoviesSeriesModelClass>?,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    val type: String
) : RecyclerView.Adapter<MasterSearchAdapter.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Posts the delayed marquee start on a focused card's title. It is shared by all rows, so each
     * focus change clears whatever the previous card queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The options popup from the most recent long press. Each long press replaces it, and
     * updateFavoriteStatusInPopUpWindow checks whether it is still showing.
     */
    private var popupWindow: PopupWindow? = null
    private var popupWindowEPG: PopupWindow? = null
    /**
     * Holds "add" or "remove" and decides what the popup's favourite option does when clicked. It
     * is set when the popup opens and again by updateFavoriteStatusInPopUpWindow.
     */
    private var addOrRemoveFavorite: String = ""
    /**
     * These four views belong to the latest popup. They are kept as fields so the popup focus
     * listener and updateFavoriteStatusInPopUpWindow can recolour or relabel them.
     */
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null
    /**
     * Together with the two fields below, this remembers the item last clicked or long-pressed.
     * updateFavoriteStatusInPopUpWindow compares it against the favourite lists.
     */
    private var selectedStreamType: String = ""
    private var selectedStreamID: String = ""
    private var selectedCategoryID: String = ""
    /**
     * The item index to open once the password dialog is submitted; -1 until a blocked card or its
     * popup sets it.
     */
    private var selectedPosition: Int = -1
    /**
     * Holds the 300 ms delayed raise animation of a focused card. It is cleared on every focus
     * change, so quickly moving across cards only raises the one that keeps focus.
     */
    private val handlerGetBitmap = Handler(Looper.getMainLooper())

    /**
     * Binds one card in five guarded steps: blocked-category check, name and rating, image,
     * favourite badge, then listeners. Each step sits in its own try block, so a failure in one
     * step still lets the later steps run. The blocked flag from the first step is captured by the
     * click and long-press lambdas. Because of that, a row must be rebound to pick up a change to
     * the adult list.
     */
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        if (position != -1) {

            // The item counts as blocked when its categoryID equals the categoryID of any entry in
            // AppConst.adultCategoryIDList. When it does, the shadow and lock overlay show.
            var isThisBlockedCategory = false
            try {
                if (AppConst.adultCategoryIDList.isNotEmpty()) {
                    val isAvailable = ArrayList<String>()
                    // The scan stops at the first match, so "block" is added at most once. For
                    // example, with adult IDs ["5", "9"] and item category "9", the list becomes
                    // ["unblock", "block"] and the row is blocked. With an item category of "3" it
                    // becomes ["unblock", "unblock"] and the row is not blocked.
                    for (i in 0 until AppConst.adultCategoryIDList.size) {
                        if (AppConst.adultCategoryIDList[i]?.categoryID == searchList?.get(position)?.categoryID) {
                            isAvailable.add("block")
                            break
                        } else {
                            isAvailable.add("unblock")
                        }
                    }
                    if (isAvailable.contains("block")) {
                        holder.shadowTop?.visibility = View.VISIBLE
                        holder.containerLock?.visibility = View.VISIBLE
                        isThisBlockedCategory = true
                    } else {
                        holder.shadowTop?.visibility = View.GONE
                        holder.containerLock?.visibility = View.GONE
                        isThisBlockedCategory = false
                    }
                } else {
                    holder.shadowTop?.visibility = View.GONE
                    holder.containerLock?.visibility = View.GONE
                    isThisBlockedCategory = false
                }
            } catch (e: Exception) {
            }

            try {
                val poster = searchList?.get(position)?.cover
                holder.tvMovieName.text = searchList?.get(position)?.name

                // For blocked rows the secondary name is cleared and hidden, and no image is
                // loaded for them further down.
                if (isThisBlockedCategory) {
                    holder.tvMovieNameSecondary?.text = ""
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                } else {
                    holder.tvMovieNameSecondary?.text = searchList?.get(position)?.name
                    holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                }

                // Falls back to "" so the listeners and favourite lookups below always get a
                // non-null ID.
                val streamID = searchList?.get(position)?.streamID ?: ""

                try {
                    // Null, empty or "0" ratings hide the badge. A one-character rating gets ".0"
                    // appended, so "7" shows as "7.0", while "7.5" and "10" show unchanged.
                    if (searchList?.get(position)?.rating != null && !searchList.get(position)?.rating.equals("")) {
                        if (searchList.get(position)?.rating.equals("0")) {
                            holder.tvMovieRating?.visibility = View.GONE
                        } else {
                            if (searchList.get(position)?.rating?.length == 1) {
                                holder.tvMovieRating?.text =
                                    searchList.get(position)?.rating + ".0"
                            } else {
                                holder.tvMovieRating?.text =
                                    searchList.get(position)?.rating
                            }
                            holder.tvMovieRating?.visibility = View.VISIBLE
                        }
                    } else {
                        holder.tvMovieRating?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

                // Only "live" and "created_live" items use the channel icon view, scaled to FIT.
                // Every other type, including a null type, uses the poster view scaled to FILL,
                // and the other view is hidden.
                var isPlaylist: Boolean
                if ((searchList?.get(position)?.type != null && searchList.get(position)?.type?.equals("live") == true)
                    || (searchList?.get(position)?.type != null && searchList.get(position)?.type
                        ?.equals("created_live") == true)
                ) {
                    isPlaylist = false

                    holder.iv_playlist_icon.visibility = View.GONE
                    holder.iv_channel_icon.visibility = View.VISIBLE
                } else {
                    isPlaylist = true

                    holder.iv_channel_icon.visibility = View.GONE
                    holder.iv_playlist_icon.visibility = View.VISIBLE
                }

                try {
                    // Blocked rows clear both image views, so a recycled holder does not keep the
                    // previous item's poster behind the lock overlay.
                    if (isThisBlockedCategory) {
                        holder.tvMovieNameSecondary?.visibility = View.GONE
                        holder.iv_playlist_icon.setImageDrawable(null)
                        holder.iv_channel_icon.setImageDrawable(null)
                    } else {
                        if (isPlaylist) {
                            try {
                                val imageView = holder.iv_playlist_icon
                                val imageLoader = Coil.imageLoader(imageView.context)

                                // Coil uses one drawable as placeholder, error and fallback, so a
                                // null cover shows the fallback immediately. Hardware bitmaps are
                                // disabled and bitmap conversion is allowed, which keeps the
                                // loaded image available as a software bitmap.
                                val request = ImageRequest.Builder(imageView.context)
                                    .data(poster)
                                    .target(imageView)
                                request.placeholder(R.drawable.bg_poster_loading_failed)
                                request.error(R.drawable.bg_poster_loading_failed)
                                request.fallback(R.drawable.bg_poster_loading_failed)
                                request.scale(Scale.FILL)
                                request.crossfade(750)
                                request.allowHardware(false)
                                request.allowConversionToBitmap(true)
                                request.listener(PlaylistPosterListener(isThisBlockedCategory, holder))

                                imageLoader.enqueue(request.build())
                            } catch (e: Exception) {
                            }

                        } else {
                            try {
                                val imageView = holder.iv_channel_icon
                                val imageLoader = Coil.imageLoader(imageView.context)

                                val request = ImageRequest.Builder(imageView.context)
                                    .data(poster)
                                    .target(imageView)
                                request.placeholder(R.drawable.bg_poster_loading_failed)
                                request.error(R.drawable.bg_poster_loading_failed)
                                request.fallback(R.drawable.bg_poster_loading_failed)
                                request.scale(Scale.FIT)
                                request.crossfade(750)
                                request.allowHardware(false)
                                request.allowConversionToBitmap(true)
                                request.listener(ChannelPosterListener(isThisBlockedCategory, holder))

                                imageLoader.enqueue(request.build())
                            } catch (e: Exception) {
                            }

                        }
                    }
                } catch (e: Exception) {
                }

                // Chooses which favourites list to search by type. Live types search
                // liveFavouritesList by streamId, and "series" searches seriesFavouritesList by
                // seriesID. Any other type, including null, searches movieFavouritesList by
                // streamId. A match shows the heart badge.
                try {
                    var isAvailable = false
                    if ((searchList?.get(position)?.type != null && searchList.get(position)?.type?.equals("live") == true)
                        || (searchList?.get(position)?.type != null && searchList.get(position)?.type
                            ?.equals("created_live") == true)
                    ) {
                        for (model in AppConst.liveFavouritesList) {
                            if (model.streamId == streamID) {
                                isAvailable = true
                                break
                            }
                        }
                    } else {
                        if ((searchList?.get(position)?.type != null && searchList.get(position)?.type
                                ?.equals("series") == true)
                        ) {
                            for (model in AppConst.seriesFavouritesList) {
                                if (model.seriesID == streamID) {
                                    isAvailable = true
                                    break
                                }
                            }
                        } else {
                            for (model in AppConst.movieFavouritesList) {
                                if (model.streamId == streamID) {
                                    isAvailable = true
                                    break
                                }
                            }
                        }
                    }
                    if (isAvailable) {
                        holder.ivFavorite?.visibility = View.VISIBLE
                    } else {
                        holder.ivFavorite?.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

                // An unblocked card opens its screen directly. A blocked card first stores its
                // selection and opens the password dialog, and onSubmitButtonPressed continues to
                // proceedToInfoActivity with selectedPosition.
                holder.rlOuter.setOnClickListener {
                    if (!isThisBlockedCategory) {
                        proceedToInfoActivity(position)
                    } else {
                        selectedStreamID = streamID
                        selectedPosition = position
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        showPasswordDialog()
                    }
                }

                // Stores the selection before opening the popup, so a later
                // updateFavoriteStatusInPopUpWindow checks this item. Returning true consumes the
                // long press, so no click follows it.
                holder.rlOuter.setOnLongClickListener {

                    try {
                        selectedStreamType = searchList?.get(position)?.type ?: ""
                        selectedCategoryID = searchList?.get(position)?.categoryID ?: ""
                        selectedStreamID = searchList?.get(position)?.streamID ?: ""
                    } catch (e: Exception) {
                    }

                    try {
                        showAddToFavPopup(
                            streamId = streamID,
                            categoryId = searchList?.get(position)?.categoryID,
                            position = position,
                            cover = searchList?.get(position)?.cover,
                            name = searchList?.get(position)?.name,
                            holder = holder,
                            type = searchList?.get(position)?.type,
                            isThisBlockedCategory = isThisBlockedCategory
                        )
                    } catch (e: Exception) {
                    }

                    true
                }

                // A new listener is attached on every bind and reads the views of this holder at
                // construction time.
                holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(
                    holder, position, searchList?.get(position)?.type
                )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Adds the item under rootNode / PARENT_PATH_FAV / childPath, keyed by favouriteID, with the
     * current epoch time in whole seconds as its value. For example, 5,250 ms stores 5. On a
     * successful write only this holder's badge is shown. The AppConst favourite lists are not
     * changed here.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(
        favouriteID: String, holder: ViewHolder, streamType: String?,
    ) {
        // If the root-node helper throws, the path is built from an empty root node.
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(
                context, AppConst.useMD5forFirebaseEncryption
            )
        } catch (e: Exception) {
        }

        try {
            // Both live types map to the live path, and the three movie spellings map to the movie
            // path. Anything else, including null or "series", maps to the series path.
            val childPath = when (streamType) {
                "live", "created_live" -> {
                    AppConst.CHILD_PATH_LIVE
                }
                "movies", "vod", "movie" -> {
                    AppConst.CHILD_PATH_MOVIES
                }
                else -> {
                    AppConst.CHILD_PATH_SERIES
                }
            }

            // The cast requires the adapter's context to be DashboardTVActivity. A failed cast or
            // a null ref throws, and the catch below swallows it, so nothing is written.
            val reference = (context as DashboardTVActivity).ref?.child(rootNode)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(childPath)!!

            val map = HashMap<String, Any>()
            map[favouriteID] = System.currentTimeMillis() / 1000

            reference.updateChildren(map) { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Removes the single child rootNode / PARENT_PATH_FAV / childPath / favouriteID, using the
     * same type-to-path mapping as the add method. On success only this holder's badge is hidden.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        favouriteID: String, holder: ViewHolder, streamType: String?,
    ) {
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(
                context, AppConst.useMD5forFirebaseEncryption
            )
        } catch (e: Exception) {
        }

        try {
            val childPath = when (streamType) {
                "live", "created_live" -> {
                    AppConst.CHILD_PATH_LIVE
                }
                "movies", "vod", "movie" -> {
                    AppConst.CHILD_PATH_MOVIES
                }
                else -> {
                    AppConst.CHILD_PATH_SERIES
                }
            }

            val reference = (context as DashboardTVActivity).ref?.child(rootNode)
                ?.child(AppConst.PARENT_PATH_FAV)
                ?.child(childPath)
                ?.child(favouriteID)!!

            reference.removeValue { error, _ ->
                if (error == null) {
                    holder.ivFavorite?.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Focus handler for one card. It raises the card by the posterOffset dimension 300 ms after it
     * gains focus and starts the title marquee a further 1000 ms later. On blur it drops the card
     * back and stops the marquee. itemIndex must be non-null whenever focus is gained, because it
     * is written to AppConst with !!.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: ViewHolder,
        private val itemIndex: Int?,
        private val streamType: String?,
    ) : View.OnFocusChangeListener {
        /**
         * These views are captured from the holder when the listener is created, which happens on
         * every bind.
         */
        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon

        /**
         * translationY is an absolute pixel offset, not a scale. 1f means close to the resting
         * position.
         */
        private fun performTranslationYAnimation(targetTranslationY: Float) {
            val scaleUpAnimatorY = ObjectAnimator.ofFloat(
                view, "translationY", targetTranslationY
            )
            scaleUpAnimatorY.duration = 200
            scaleUpAnimatorY.start()
        }

        private fun performTranslationYAnimationAndAlpha(
            targetTranslationY: Float,
            view: TextView,
            isSeries: Boolean,
        ) {
            val scaleUpAnimatorY = ObjectAnimator.ofFloat(
                this.view, "translationY", targetTranslationY
            )

            val alphaAnimator = ObjectAnimator.ofFloat(this.view, "alpha", 0.0f, 1.0f)

            view.visibility = View.VISIBLE

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleUpAnimatorY, alphaAnimator)
            animatorSet.duration = 200
            animatorSet.start()
        }

        /**
         * Both handlers are shared by every card, so clearing them here cancels any raise or
         * marquee still queued for the card that just lost focus. Only a card that keeps focus for
         * the full delays gets animated.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {

            try {
                handler.removeCallbacksAndMessages(null)
            } catch (e: java.lang.Exception) {
            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (e: java.lang.Exception) {
            }

            // Every focus change, gained or lost, asks the dashboard to pause the search list's
            // animation. Other hosting contexts skip this call.
            if (context is DashboardTVActivity) {
                context.pauseRecyclerviewAnimationInMasterSearch(true)
            }

            if (hasFocus) {

                // Publishes the focused index globally for code outside this adapter.
                AppConst.CURRENT_ITEM_INDEX = itemIndex!!

                // The total wait before the marquee starts is about 1.3 s: 300 ms here, then 1000
                // ms in the nested post.
                handlerGetBitmap.postDelayed({

                    performTranslationYAnimation(context.resources.getDimensionPixelSize(R.dimen.posterOffset).toFloat())

                    try {
                        handler.postDelayed({
                            try {
                                tvMovieName.isSelected = true
                            } catch (e: Exception) {
                            }
                        }, 1000)
                    } catch (e: Exception) {
                    }

                }, 300)
            } else {
                // Losing focus animates immediately and without delay, using the existing 200 ms
                // translation animation.
                performTranslationYAnimation(1f)
                try {
                    tvMovieName.isSelected = false
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Opens the screen for the item at position. It first stores the selection fields, then
     * dispatches on the item's type. Both live types go to the player, the three movie spellings
     * go to movie info, and anything else, including a null type, goes to series info.
     */
    private fun proceedToInfoActivity(position: Int) {

        try {
            selectedStreamType = searchList?.get(position)?.type ?: ""
            selectedCategoryID = searchList?.get(position)?.categoryID ?: ""
            selectedStreamID = searchList?.get(position)?.streamID ?: ""
        } catch (e: Exception) {
        }

        when (searchList?.get(position)?.type) {

            "live", "created_live" -> {
                // When the flag is false, the player starts with four extras. When it is true, the
                // player starts only if the host is DashboardTVActivity and getBillingP returns
                // true, and then the m3u8 and ts links are passed as well. Otherwise the purchase
                // screen opens. With the flag true and any other host, nothing happens.
                if (!AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {

                    val intent = Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                    intent.putExtra("channel_icon", searchList?.get(position)?.cover)
                    intent.putExtra("channel_name", searchList?.get(position)?.name)
                    intent.putExtra("streamID", searchList?.get(position)?.streamID)
                    intent.putExtra("categoryID", searchList?.get(position)?.categoryID)
                    context.startActivity(intent)

                } else if (context is DashboardTVActivity) {
                    if (Common.getBillingP((context as DashboardTVActivity).billingSharedPreference) == true) {
                        val intent = Intent(context, LiveTVChannelPlayerActivityIJK::class.java)
                        intent.putExtra("channel_icon", searchList?.get(position)?.cover)
                        intent.putExtra("channel_name", searchList?.get(position)?.name)
                        intent.putExtra("streamID", searchList?.get(position)?.streamID)
                        intent.putExtra("categoryID", searchList?.get(position)?.categoryID)
                        intent.putExtra("m3u8_link", searchList?.get(position)?.m3u8Link)
                        intent.putExtra("ts_link", searchList?.get(position)?.tsLink)
                        context.startActivity(intent)

                    } else {
                        val intent = Intent(context, APPInPurchaseActivity::class.java)
                        context.startActivity(intent)
                    }
                }
            }
            "movies", "movie", "vod" -> {
                // Builds a one-item list in Common.vodList that mirrors the search item.
                // num.toString() turns a null num into the text "null".
                val liveStreamsDBModel = LiveStreamsDBModel()
                liveStreamsDBModel.name = searchList?.get(position)?.name
                liveStreamsDBModel.streamIcon = searchList?.get(position)?.cover
                liveStreamsDBModel.streamId = searchList?.get(position)?.streamID
                liveStreamsDBModel.streamType = searchList?.get(position)?.type
                liveStreamsDBModel.contaiinerExtension = searchList?.get(position)?.containerExtension
                liveStreamsDBModel.categoryId = searchList?.get(position)?.categoryID
                liveStreamsDBModel.num = searchList?.get(position)?.num.toString()
                liveStreamsDBModel.url = searchList?.get(position)?.url
                liveStreamsDBModel.ratingFromTen = searchList?.get(position)?.rating
                // A duration that is null or fails toLong stays 0, so "95" becomes 95 and "95 min"
                // becomes 0.
                var duration: Long = 0
                if (searchList?.get(position)?.duration != null) {
                    try {
                        duration = searchList?.get(position)?.duration?.toLong() ?: 0
                    } catch (e: Exception) {
                    }
                }
                liveStreamsDBModel.movieDuraton = duration
                liveStreamsDBModel.tmdbID = searchList?.get(position)?.tmdbID
                liveStreamsDBModel.adult = searchList?.get(position)?.isAdult
                liveStreamsDBModel.genre = searchList?.get(position)?.genre

                val liveStreamsDBModelArrayList = ArrayList<LiveStreamsDBModel>()
                liveStreamsDBModelArrayList.add(liveStreamsDBModel)
                Common.vodList = liveStreamsDBModelArrayList

                // These globals record that the movie screen was opened from search, along with
                // which index and category to refresh when returning.
                AppConst.moviesFragmentResumedFrom = "search"
                AppConst.moviesClickedIndex = position
                AppConst.moviesCategoryIDToNotify = searchList?.get(position)?.categoryID ?: ""

                val intent = Intent(context, MoviesInfoActivity::class.java)
                intent.putExtra("cover", searchList?.get(position)?.cover)
                intent.putExtra("title", searchList?.get(position)?.name)
                intent.putExtra("streamID", searchList?.get(position)?.streamID)
                intent.putExtra("streamType", searchList?.get(position)?.type)
                intent.putExtra(
                    "containerExtension", searchList?.get(position)?.containerExtension
                )
                intent.putExtra("categoryID", searchList?.get(position)?.categoryID)
                intent.putExtra("num", searchList?.get(position)?.num.toString())
                intent.putExtra("url", searchList?.get(position)?.url)
                // The index is passed as a String, not an Int.
                intent.putExtra("indexPosition", position.toString())
                intent.putExtra("movieRating", searchList?.get(position)?.rating)
                intent.putExtra("tmdbID", searchList?.get(position)?.tmdbID)
                intent.putExtra("isAdult", searchList?.get(position)?.isAdult)
                intent.putExtra("genre", searchList?.get(position)?.genre)
                context.startActivity(intent)
            }
            else -> {
                // The series path records the same return markers as movies, then passes the
                // series fields. The item's streamID is sent as "seriesID".
                AppConst.seriesFragmentResumedFrom = "search"
                AppConst.seriesClickedIndex = position
                AppConst.seriesCategoryIDToNotify = searchList?.get(position)?.categoryID ?: ""

                val intent = Intent(context, SeriesInfoActivity::class.java)
                intent.putExtra("num", searchList?.get(position)?.num)
                intent.putExtra("name", searchList?.get(position)?.name)
                intent.putExtra("streamType", searchList?.get(position)?.type)
                intent.putExtra("seriesID", searchList?.get(position)?.streamID)
                intent.putExtra("cover", searchList?.get(position)?.cover)
                intent.putExtra("plot", searchList?.get(position)?.description)
                intent.putExtra("cast", searchList?.get(position)?.cast)
                intent.putExtra("director", searchList?.get(position)?.director)
                intent.putExtra("genre", searchList?.get(position)?.genre)
                intent.putExtra("releaseDate", searchList?.get(position)?.releaseDate)
                intent.putExtra("lastModified", searchList?.get(position)?.lastModified)
                intent.putExtra("rating", searchList?.get(position)?.rating)
                intent.putExtra("categoryID", searchList?.get(position)?.categoryID)
                intent.putExtra("youtubeTrailer", searchList?.get(position)?.youtubeTrailer)
                intent.putExtra("backdrop", searchList?.get(position)?.backdropPath)
                intent.putExtra("tmdbID", searchList?.get(position)?.tmdbID)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Builds and shows a full-screen options popup for one card. It shows the poster, sets the
     * favourite label from the current lists, and wires the favourite and view-details options.
     * The popup's label views are stored in adapter fields, so only the most recently opened popup
     * can be updated.
     */
    private fun showAddToFavPopup(
        streamId: String,
        categoryId: String?,
        position: Int,
        cover: String?,
        name: String?,
        holder: ViewHolder,
        type: String?,
        isThisBlockedCategory: Boolean,
    ) {

        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        // A fresh PopupWindow replaces the field each time, so later dismiss and isShowing checks
        // apply to this newest popup.
        popupWindow = PopupWindow(context)
        popupWindow?.contentView = view

        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        popupWindow?.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val constraintLayoutWatchNow = view.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val constraintLayoutWatchTrailer =
            view.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val constraintLayoutAddToFav = view.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val constraintLayoutViewDetails = view.findViewById<ConstraintLayout>(R.id.cl_view_details)

        val iv_lock_icon = view.findViewById<ImageView>(R.id.iv_lock_icon)
        val shadowTop = view.findViewById<View>(R.id.shadow_top)
        tv_add_to_fav = view.findViewById(R.id.tv_add_to_fav)
        tv_view_details = view.findViewById(R.id.tv_view_details)
        iv_add_to_fav = view.findViewById(R.id.iv_add_to_fav)
        iv_view_details = view.findViewById(R.id.iv_view_details)
        val ivPoster: ImageView = view.findViewById(R.id.iv_poster)
        val tvMovieName: TextView = view.findViewById(R.id.tv_movie_name)
        val tvMovieNameSecondary: TextView = view.findViewById(R.id.tv_movie_name_secondary)

        // All four options get their own instance of the popup focus listener for the scale
        // effect. Only view details and add to favourites also get recoloured.
        constraintLayoutWatchNow.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        constraintLayoutWatchTrailer.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        constraintLayoutAddToFav.onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        constraintLayoutViewDetails.onFocusChangeListener = OnFocusChangeAccountListenerPopup()

        try {
            // For live items the details option opens the full EPG, so its label changes to match.
            if (type?.equals("live") == true || type?.equals("created_live") == true) {
                tv_view_details?.text = context.getString(R.string.view_full_epg)
            }
        } catch (e: Exception) {
        }

        tvMovieName.text = name

        // Blocked items show the shadow and no poster, and the lock icon keeps its layout
        // visibility. Unblocked items hide the lock and load the cover.
        if (isThisBlockedCategory) {
            shadowTop.visibility = View.VISIBLE
            tvMovieNameSecondary.visibility = View.GONE

        } else {

            // An item without a cover shows the fallback poster.
            val posterUrl: String? = cover
            iv_lock_icon?.visibility = View.GONE
            try {
                val imageView = ivPoster
                val imageLoader = Coil.imageLoader(imageView.context)

                val request = ImageRequest.Builder(imageView.context)
                    .data(posterUrl)
                    .target(imageView)
                request.placeholder(R.drawable.bg_poster_loading_failed)
                request.error(R.drawable.bg_poster_loading_failed)
                request.fallback(R.drawable.bg_poster_loading_failed)
                request.scale(Scale.FILL)
                request.crossfade(750)
                request.allowHardware(false)
                request.allowConversionToBitmap(true)
                request.listener(PopupPosterListener(isThisBlockedCategory, tvMovieNameSecondary))

                imageLoader.enqueue(request.build())
            } catch (e: Exception) {
            }

        }

        // Here, unlike in onBindViewHolder, any type not matched by the first two branches
        // (including null) is looked up in the series favourites by seriesID.
        var isAvailable = false
        when (type) {
            "movies", "vod", "movie" -> {
                for (singleCategory in AppConst.movieFavouritesList) {
                    if (singleCategory.streamId == streamId) {
                        isAvailable = true
                        break
                    }
                }
            }
            "live", "created_live" -> {
                for (singleCategory in AppConst.liveFavouritesList) {
                    if (singleCategory.streamId == streamId) {
                        isAvailable = true
                        break
                    }
                }
            }
            else -> {
                for (singleCategory in AppConst.seriesFavouritesList) {
                    if (singleCategory.seriesID == streamId) {
                        isAvailable = true
                        break
                    }
                }
            }
        }
        // The popup opens already labelled for the opposite action: "remove" for a current
        // favourite, "add" otherwise.
        if (isAvailable) {
            tv_add_to_fav?.text = context.getString(R.string.remove_fav)
            addOrRemoveFavorite = "remove"
        } else {
            tv_add_to_fav?.text = context.getString(R.string.add_fav)
            addOrRemoveFavorite = "add"
        }

        // Movie and live types pass their own type to the database helpers, and every other type
        // passes "series". The popup is dismissed right away, before the database callback updates
        // the badge.
        constraintLayoutAddToFav.setOnClickListener {
            when (type) {
                "movies", "vod", "live", "movie", "created_live" -> {
                    if (addOrRemoveFavorite == "remove") {
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamId, holder, type)
                    } else {
                        addFavoriteIntoFirebaseRealtimeDatabase(streamId, holder, type)
                    }
                }
                else -> {
                    if (addOrRemoveFavorite == "remove") {
                        deleteFavoriteFromFirebaseRealtimeDatabase(streamId, holder, "series")
                    } else {
                        addFavoriteIntoFirebaseRealtimeDatabase(streamId, holder, "series")
                    }
                }
            }

            popupWindow?.dismiss()
        }

        // Live items open the EPG for the item's epgChannelID. Other items either click the row
        // itself, which goes through the row's click listener to proceedToInfoActivity, or ask for
        // the password after storing position.
        constraintLayoutViewDetails.setOnClickListener {
            when (type) {
                "live", "created_live" -> {
                    showFullEPGDialog(
                        name,
                        searchList?.get(position)?.epgChannelID
                    )
                }
                else -> {
                    if (!isThisBlockedCategory) {
                        holder.rlOuter.performClick()
                    } else {
                        selectedPosition = position
                        showPasswordDialog()
                    }
                }
            }
        }

        // Shown centred over the whole window, using the popup's own content view as the anchor.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * The adapter itself is the callback, so submitting the dialog reaches onSubmitButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }

    /**
     * Empties the list passed to the constructor, which is the same object the caller holds, then
     * redraws all rows.
     */
    fun clearDataSet() {
        try {
            searchList?.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    /**
     * Every row uses the poster_sub layout, whatever its type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.poster_sub, parent, false))
    }

    /**
     * Looks up the row's views once. The secondary name, favourite and rating views are cast with
     * as, so a layout without one of these IDs throws when the holder is created.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var iv_channel_icon: ImageView = itemView.findViewById(R.id.iv_channel_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvMovieNameSecondary: TextView? =
            itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById<View>(R.id.iv_add_to_fav) as ImageView
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var tvMovieRating: TextView? = itemView.findViewById<View>(R.id.tv_rating) as TextView
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * A null list counts as empty.
     */
    override fun getItemCount(): Int {
        return searchList?.size ?: 0
    }

    /**
     * For each ID, only the first row with a matching streamID is refreshed. For example, IDs
     * ["12", "40"] against rows with streamIDs ["40", "7", "12"] notify row 2 and then row 0. IDs
     * with no match are skipped.
     */
    fun notifyItemAtIndex(moviesStreamIDsToNotify: ArrayList<String>) {
        if (searchList?.isNotEmpty() == true) {
            for (j in moviesStreamIDsToNotify.indices) {
                for (i in searchList.indices) {
                    if (moviesStreamIDsToNotify[j] == searchList.get(i)?.streamID) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        }
    }

    override fun onSubmitButtonPressed() {
        // selectedPosition starts at -1 and is set by a blocked-item click, or the popup's view
        // details of one, before the dialog opens.
        proceedToInfoActivity(selectedPosition)
    }

    /**
     * Cancelling leaves the selection fields as they are, and nothing opens.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Shows a full-screen popup listing the channel's programme guide. The popup appears at once
     * with a spinner. A coroutine then reads the programmes off the main thread, adds one text row
     * per programme, and hides the spinner.
     */
    fun showFullEPGDialog(channelName: String?, epgChannelID: String?) {

        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.dialog_full_view_epg_tv, null)

        popupWindowEPG = PopupWindow(context)
        popupWindowEPG?.contentView = view

        popupWindowEPG?.animationStyle = R.style.Animation
        popupWindowEPG?.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        popupWindowEPG?.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        popupWindowEPG?.isTouchable = false
        popupWindowEPG?.isFocusable = true

        val empty_epg = view.findViewById<TextView>(R.id.empty_epg)
        val progress_bar = view.findViewById<ProgressBar>(R.id.progress_bar)
        val tableLayout = view.findViewById<View>(R.id.table_layout)
        val channel_name = view.findViewById<TextView>(R.id.channel_name)

        channel_name.text = channelName
        progress_bar.visibility = View.VISIBLE
        empty_epg.visibility = View.GONE

        // Loads the EPG of the channel in the background of the lifecycle scope
        lifecycleScope.launch(Dispatchers.Main) {
            // One row per programme of the channel: its day and times, then its title
            val programmes = if (epgChannelID.isNullOrEmpty()) ArrayList() else withContext(Dispatchers.IO) {
                liveStreamDBHandler?.searchEPGPrograms(null, epgChannelID) ?: ArrayList()
            }
            // Rows read as weekday, day, month and start time, then " - ", the stop time, three
            // spaces and the title. Both times are first converted by Common.epgTimeConverter.
            val timeFormat = SimpleDateFormat("EEE dd MMM  HH:mm", Locale.getDefault())
            for (programme in programmes) {
                val row = TextView(context)
                row.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                row.text = timeFormat.format(Common.epgTimeConverter(programme.start, context)) + " - " +
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(Common.epgTimeConverter(programme.stop, context)) +
                    "   " + programme.title
                (tableLayout as TableLayout).addView(row)
            }
            try {
                // Focus moves to the table so a remote can scroll the list once rows exist.
                tableLayout.requestFocus()
            } catch (e: Exception) {
            }
            // The empty message shows when the channel has no EPG ID or no programmes. The
            // spinner is hidden either way.
            if (epgChannelID.isNullOrEmpty() || programmes.isEmpty()) {
                empty_epg.visibility = View.VISIBLE
            }
            progress_bar.visibility = View.GONE
        }

        popupWindowEPG?.setBackgroundDrawable(null)
        popupWindowEPG?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * Re-reads the favourite lists for the item stored by the last long press and relabels the
     * open popup. It does nothing when no popup is showing. Both live types and the three movie
     * spellings use their own list, and any other type uses the series list. Call it after the
     * favourite lists have changed.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        try {
            if (popupWindow?.isShowing == true) {
                var isAvailable: String
                when (selectedStreamType) {
                    "movies", "vod", "movie" -> {
                        isAvailable = "not_available"
                        for (singleCategory in AppConst.movieFavouritesList) {
                            if (singleCategory.streamId == selectedStreamID) {
                                isAvailable = "available"
                                break
                            }
                        }
                    }
                    "live", "created_live" -> {
                        isAvailable = "not_available"
                        for (singleCategory in AppConst.liveFavouritesList) {
                            if (singleCategory.streamId == selectedStreamID) {
                                isAvailable = "available"
                                break
                            }
                        }
                    }
                    else -> {
                        isAvailable = "not_available"
                        for (singleCategory in AppConst.seriesFavouritesList) {
                            if (singleCategory.seriesID == selectedStreamID) {
                                isAvailable = "available"
                                break
                            }
                        }
                    }
                }

                if (isAvailable == "available") {
                    tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                    addOrRemoveFavorite = "remove"
                } else {
                    tv_add_to_fav?.text = context.getString(R.string.add_fav)
                    addOrRemoveFavorite = "add"
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Coil error listener for the popup poster. It shows the secondary name only when it was built
     * with the blocked flag set.
     */
    private inner class PopupPosterListener(
        private val isThisBlockedCategory: Boolean,
        private val tvMovieNameSecondary: TextView?,
    ) : ImageRequest.Listener {
        override fun onError(request: ImageRequest, result: ErrorResult) {
            if (isThisBlockedCategory) {
                tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Error listener for channel icons. It shows the row's secondary name only when it was built
     * with the blocked flag set.
     */
    private inner class ChannelPosterListener(
        private val isThisBlockedCategory: Boolean,
        private val holder: ViewHolder,
    ) : ImageRequest.Listener {
        override fun onError(request: ImageRequest, result: ErrorResult) {
            if (isThisBlockedCategory) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Error listener for poster images. It shows the row's secondary name only when it was built
     * with the blocked flag set.
     */
    private inner class PlaylistPosterListener(
        private val isThisBlockedCategory: Boolean,
        private val holder: ViewHolder,
    ) : ImageRequest.Listener {
        override fun onError(request: ImageRequest, result: ErrorResult) {
            if (isThisBlockedCategory) {
                holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Focus effect for the popup options. A focused option grows to 1.15 times its size over 300
     * ms, and on blur it returns to 1. Only view details and add to favourites are also tinted:
     * white on focus, and the theme's blackAndWhiteText colour on blur.
     */
    inner class OnFocusChangeAccountListenerPopup() : View.OnFocusChangeListener {

        private fun performScaleXAnimation(targetScaleX: Float, targetView: View?) {
            val scaleUpAnimatorX = ObjectAnimator.ofFloat(targetView, "scaleX", targetScaleX)
            scaleUpAnimatorX.duration = 300
            scaleUpAnimatorX.start()
        }

        private fun performScaleYAnimation(targetScaleY: Float, targetView: View?) {
            val scaleUpAnimatorY = ObjectAnimator.ofFloat(targetView, "scaleY", targetScaleY)
            scaleUpAnimatorY.duration = 300
            scaleUpAnimatorY.start()
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            if (hasFocus) {

                if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color.white, null)
                    )
                } else if (v.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(context.resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color.white, null)
                    )
                }

                performScaleXAnimation(1.15f, v)
                performScaleYAnimation(1.15f, v)
            } else {

                // The theme colour is resolved on each blur, so it follows the current theme
                // attribute.
                val colorAccordingToTheme = Common.getColorAccordingToTheme(
                    context, R.attr.blackAndWhiteText
                )

                if (v.id == R.id.cl_view_details) {
                    iv_view_details?.setColorFilter(colorAccordingToTheme)
                    tv_view_details?.setTextColor(colorAccordingToTheme)
                } else if (v.id == R.id.cl_add_to_fav) {
                    iv_add_to_fav?.setColorFilter(colorAccordingToTheme)
                    tv_add_to_fav?.setTextColor(colorAccordingToTheme)
                }

                performScaleXAnimation(1f, v)
                performScaleYAnimation(1f, v)
            }
        }
    }
}
