/*
 * Binds a list of episode records into poster cards for a RecyclerView and turns a click on a card
 * into playback. onBindViewHolder reads each GetEpisdoeDetailsCallback for its image, title,
 * rating, description, duration and watched progress. When a field is missing it falls back to the
 * series cover or hides the view, and it captures the values a click will need. handleEpisodeClick
 * then runs a purchase check, then an install-date and stored-key check that can clear rq for
 * good, and finally hands off to either the hosting SmartersPlayerIJK or
 * Common.playWithPlayerSeries. When a card gains focus its poster zooms, driven by a main-thread
 * handler that every row shares.
 */
package com.k4.k4protv.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.size.Scale
import com.k4.k4protv.R
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.player.SmartersPlayerIJK
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * fr, dt, df, ukd, unad, uk and una are read only by the gate in handleEpisodeClick, and rq is the
 * only constructor value the adapter changes.
 */
class SeriesEpisodesAdapter(
    private val context: Context,
    private var series_cover: String,
    private var rq: Boolean,
    private var fr: SimpleDateFormat?,
    private var dt: Date?,
    private var df: DateFormat?,
    private var elv: String?,
    private var fmw: String?,
    private var ukd: String?,
    private var unad: String?,
    private var uk: String?,
    private var una: String?,
    private var adapterCalledFrom: String,
    private val episodesList: List<GetEpisdoeDetailsCallback?>?
) :
    RecyclerView.Adapter<SeriesEpisodesAdapter.ViewHolder>() {



    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())
    private var loginPreferencesSharedPref_billing_p : SharedPreferences? = null
    /**
     * Every row's focus listener shares this one handler, so clearing it on any focus change also
     * drops another row's pending zoom.
     */
    private val handler: Handler? = Handler(Looper.getMainLooper())

    /**
     * If this fails, the billing preferences stay null, and null is then what Common.getBillingP
     * receives.
     */
    init {
        try{
            loginPreferencesSharedPref_billing_p = context.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)
        }
        catch (_: Exception){}
    }


    /**
     * The click lambda below captures these locals, so a click replays the values and position
     * read at bind time. One catch wraps the whole body. An exception part way through leaves the
     * row with whatever was set before it and no new click listener.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var episodeName = ""
        var seriesCover = ""
        var episodeID = ""
        var containerExtension = ""
        var videoURLToPlay = ""
        var duration = ""
        var seriesID = ""
        var seasonNumber = ""
        try {
            if (episodesList == null || episodesList!!.isEmpty()) {
                return
            }
            // The episode's own image wins. A null or empty one falls back to the constructor's
            // series cover, and an empty result shows the failure drawable.
            if (episodesList!![position]?.movieImage?.isNotEmpty() == true){
                seriesCover = episodesList!![position]?.movieImage ?: ""
            }
            else{
                seriesCover = series_cover
            }
            // Clears the recycled row's previous poster before the new load starts.
            holder.iv_playlist_icon.setImageDrawable(null)
            if (seriesCover != "") {
                try {
                    holder.iv_playlist_icon.load(seriesCover) {
                        placeholder(R.drawable.bg_poster_loading_failed)
                        error(R.drawable.bg_poster_loading_failed)
                        fallback(R.drawable.bg_poster_loading_failed)
                        scale(Scale.FILL)
                        crossfade(750)
                        // Software bitmaps keep the loaded image readable as a Bitmap, which a
                        // hardware bitmap would not allow.
                        allowHardware(false)
                        allowConversionToBitmap(true)
                    }

                } catch (_: Exception){

                }
            } else {
                holder.iv_playlist_icon.setImageDrawable(ResourcesCompat.getDrawable(context.resources, R.drawable.bg_poster_loading_failed, null))
            }

            if (episodesList!![position]?.id != null){
                episodeID = episodesList!![position]?.id?.trim() ?: ""
            }

            if (episodesList!![position]?.links != null){
                videoURLToPlay = episodesList!![position]?.links ?: ""
            }
            try {
                seriesID= episodesList!![position]?.seriesId ?: ""
            }
            catch (_:Exception){}

            episodesList!![position]?.containerExtension?.let {
                containerExtension = it ?: ""
            }

            if (episodesList!![position]?.title != null){
                holder.tvEpisodeName.text = episodesList!![position]?.title
                episodeName = episodesList!![position]?.title ?: ""
            } else {
                holder.tvEpisodeName.text = ""
            }

            if (episodesList!![position]?.rating != null){
                val rating = episodesList!![position]?.rating ?: ""
                // A rating of "0" counts as missing and hides all rating views. A single-character
                // value gains ".0", so "7" shows "7.0", while "7.5" or "10" stay as they are.
                if (rating.isNotEmpty() && rating != "0"){
                    // Add one decimal point if missing
                    val formattedRating = when (rating.length) {
                        1 -> "$rating.0" // If only one digit, add ".0"
                        else -> rating // Otherwise, leave it as is
                    }
                    holder.tvEpisodeRating.text = formattedRating
                    holder.tvEpisodeRating.visibility = VISIBLE
                    holder.ivRating.visibility = VISIBLE
                    holder.containerRating?.visibility = VISIBLE
                }
                else{
                    holder.tvEpisodeRating.visibility = GONE
                    holder.ivRating.visibility = GONE
                    holder.containerRating?.visibility = GONE
                }
            }
            else{
                holder.tvEpisodeRating.visibility = GONE
                holder.ivRating.visibility = GONE
                holder.containerRating?.visibility = GONE
            }

            // Missing text uses INVISIBLE rather than GONE, so the description's space stays
            // reserved and row heights match.
            if (episodesList!![position]?.desc != null) {
                val description = episodesList!![position]?.desc  ?: ""
                if (description.isNotEmpty()) {
                    holder.tvEpisodeDesc.text = description
                    holder.tvEpisodeDesc.visibility = VISIBLE
                } else {
                    holder.tvEpisodeDesc.visibility = INVISIBLE
                }

            } else {
                holder.tvEpisodeDesc.visibility = INVISIBLE
            }

            // duration is the fallback label, used whenever duration_sec is empty or cannot be
            // parsed.
            duration = episodesList!![position]?.duration ?: ""
            try {
                if (episodesList!![position]?.duration_sec != null && episodesList!![position]?.duration_sec?.isNotEmpty() == true){
                    val totalDuration = episodesList!![position]?.duration_sec?:""
                    val totalSeconds = totalDuration.toFloat()
                    val durationSeconds = (episodesList!![position]?.duration_sec ?: "").toString().toFloat()

                    // duration_sec is rounded to whole minutes first, then split into hours and
                    // minutes. For example, 5430 s is 90.5 min, rounded to 91, so the label is
                    // "1h 31m"; 3590 s gives "1h 0m". A non-numeric duration_sec throws, and the
                    // label falls back to the raw duration string.
                    val totalHours: Float = Math.round(totalSeconds / 60f) / 60f
                    val hrs = totalHours.toInt()
                    val remainingSeconds = Math.round(durationSeconds / 60f) * 60f % 3600

                    val mns: Int = Math.round(remainingSeconds / 60)
                    try {
                        // Under one hour only minutes show: 2700 s is 45 min, so the label is
                        // "45m".
                        if (hrs == 0){
                            holder.tvEpisodeTime.text = "${mns}m"
                        }
                        else{
                            holder.tvEpisodeTime.text = "${hrs}h ${mns}m"
                        }
                    }
                    catch (_: Exception){
                        holder.tvEpisodeTime.text = duration
                    }
                } else {
                    holder.tvEpisodeTime.text = duration
                }
            }
            catch (_: Exception){
                holder.tvEpisodeTime.text = duration
            }

            try {
                val elapsedTime = episodesList!![position]?.elapsed_time
                // A null or empty elapsed_time counts as 0 and hides the bar. An elapsed_time or
                // duration_sec that is not a whole number, such as "12.5", throws and also hides
                // it.
                val elapsed = if (elapsedTime == null || elapsedTime.isEmpty()) 0L else episodesList!![position]?.elapsed_time.toString().toLong()
                // Watched share of the episode in percent
                val percent = elapsed.toFloat() / episodesList!![position]?.duration_sec.toString().toLong() * 100
                var roundedPercent = 0
                try {
                    roundedPercent = Math.round(percent)
                }
                catch (_: Exception){
                }
                // For example, elapsed_time 1200 and duration_sec 2400 give 50, which fills half
                // the bar. Any share that rounds to 0 hides the bar.
                if(roundedPercent != 0){
                    holder.pbWatchedEpisode.visibility = VISIBLE
                    holder.pbWatchedEpisode.progress = roundedPercent
                }
                else{
                    holder.pbWatchedEpisode.visibility = INVISIBLE
                    holder.pbWatchedEpisode.progress = 0
                }
            }
            catch (_: Exception){
                holder.pbWatchedEpisode.visibility = INVISIBLE
                holder.pbWatchedEpisode.progress = 0
            }


            holder.rlOuter.setOnClickListener {
                handleEpisodeClick(
                    position, episodeID, containerExtension, episodeName,
                    seriesCover, seasonNumber, "", seriesID, videoURLToPlay
                )
            }
            // A new listener on every bind ties the zoom to this holder's poster and title.
            holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)

        } catch (_: Exception) {
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates without attaching, leaving RecyclerView to add the row itself.
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.episodes_adapter, parent, false)
        ViewHolder(v).rlOuter.setOnClickListener { _: View? -> }
        return ViewHolder(v)
    }

    /**
     * Runs its gates in a fixed order and stops at the first that fails: purchase, then the date
     * and key check, then rq. Only after all of them does playback start.
     */
    private fun handleEpisodeClick(
        episodeIndex: Int,
        episodeId: String,
        containerExtension: String,
        episodeName: String,
        streamIcon: String,
        seasonNumber: String,
        directSource: String,
        seriesId: String,
        videoPath: String
    ) {
        // When the AppConst flag is set, any billing value other than true, including null from
        // missing preferences, opens APPInPurchaseActivity instead of playing.
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (Common.getBillingP(loginPreferencesSharedPref_billing_p)!= true) {
                context.startActivity(
                    Intent(context, APPInPurchaseActivity::class.java))
                return
            }
        }
        // Days from install time to dt; playback is blocked when the stored keys don't match
        if (df(fr!!, fr?.format(Date(cit(context))), df?.format(dt!!)) >= ux()) {
            // rq is cleared only when ukd and unad are both present and uk and una both differ
            // from them; a single mismatch keeps rq.
            if (ukd != null && unad != null && uk != ukd && una != unad) {
                // rq is a field, so once cleared, every later click on this adapter returns before
                // playback.
                rq = false
            }
        }
        if (!rq) {
            return
        }
        // Inside the player, the episode goes to the hosting SmartersPlayerIJK. If the context is
        // any other class, the click does nothing.
        if (adapterCalledFrom == "player") {
            if (context is SmartersPlayerIJK) {
                context.playSeriesFromEpisodesAdapter(
                    episodeId, episodeName
                )
            }
            return
        }
       // Elsewhere the list index is passed as a string, together with the link read from the
       // episode's links field.
       Common.playWithPlayerSeries(
           context, "", episodeId,
            "series", containerExtension, episodeIndex.toString(),
            episodeName, null, videoPath
        )
    }
    /**
     * Returns the first-install time in epoch milliseconds, or 0 when the package lookup fails, in
     * which case handleEpisodeClick formats the epoch's own date.
     */
    fun cit(context: Context): Long {
        try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val packageInfo = packageManager.getPackageInfoCompat(packageName, 0)
            return packageInfo.firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0L
        }
    }

    /**
     * API 33 and later take the flags wrapped in PackageInfoFlags, while older releases use the
     * int overload.
     */
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else
            @Suppress("DEPRECATION") getPackageInfo(packageName, flags)

    /**
     * Parses both strings with the same format and returns whole days from s to s1, truncated
     * toward zero. So 36 hours gives 1, and an s later than s1 gives a negative count. Null input
     * or a parse failure returns 0.
     */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {
        try {
            val daysDifference = TimeUnit.DAYS.convert(
                format.parse(s1!!)!!.time - format.parse(s!!)!!.time,
                TimeUnit.MILLISECONDS
            )
            return daysDifference
        } catch (_: Exception) {
        }
        return 0
    }

    /**
     * This is the threshold the day count from df is compared against in handleEpisodeClick.
     */
    fun ux(): Int {
        return 0
    }

    override fun getItemCount(): Int {
        try {
            // A null list counts as empty.
            return episodesList?.size ?: 0
        } catch (_: Exception) {

        }
        return 0
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvEpisodeName: TextView = itemView.findViewById(R.id.tv_episode_name)
        var tvEpisodeDesc: TextView = itemView.findViewById(R.id.tv_episode_description)
        var tvEpisodeTime: TextView = itemView.findViewById(R.id.tv_episode_time)
        var tvEpisodeRating: TextView = itemView.findViewById(R.id.tv_episode_rating)
        var ivRating: ImageView = itemView.findViewById(R.id.iv_rating)
        var pbWatchedEpisode : SeekBar = itemView.findViewById(R.id.pb_watched_episode)
        /**
         * Looked up as nullable, so a layout without the rating container still binds and the
         * visibility calls on it are skipped.
         */
        var containerRating: ConstraintLayout? = itemView.findViewById(R.id.constraintLayout_rating)
    }

    inner class OnFocusChangeAccountListener(private val holder: ViewHolder) : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            // Because the handler is shared, this cancels a pending zoom from any row, so only the
            // most recently focused card zooms after 400 ms.
            handler?.removeCallbacksAndMessages(null) // Clear any pending callbacks
            if (hasFocus) {
                // Only views tagged "rl_outer" react to focus.
                if (v?.tag != null && v.tag == "rl_outer") {
                    // With the 400 ms delay, focus that passes quickly over cards starts no
                    // animation. Selecting the title lets it scroll when the TextView is set to
                    // marquee.
                    handler?.postDelayed({
                        try {
                            performScaleXAnimation(1.15f, holder.iv_playlist_icon)
                            performScaleYAnimation(1.15f, holder.iv_playlist_icon)
                            holder.tvEpisodeName.isSelected = true
                        } catch (_: Exception) {
                        }
                    }, 400)
                }
            } else {
                // Losing focus shrinks the poster back at once, with no delay.
                try {
                    if (v != null && v.tag != null && v.tag == "rl_outer") {
                            performScaleXAnimation(1.0f, holder.iv_playlist_icon)
                            performScaleYAnimation(1.0f, holder.iv_playlist_icon)
                            holder.tvEpisodeName.isSelected = false
                    }
                } catch (_: Exception) {
                }
            }

        }
        /**
         * A single target value animates from the view's current scale, so an interrupted zoom
         * continues from where it stopped.
         */
        private fun performScaleXAnimation(scaleX: Float, view: View) {
            val scaleAnimationX = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
            scaleAnimationX.duration = 400
            scaleAnimationX.start()
        }
        private fun performScaleYAnimation(scaleY: Float, view: View) {
            val scaleAnimationY = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
            scaleAnimationY.duration = 400
            scaleAnimationY.start()
        }
    }
}
