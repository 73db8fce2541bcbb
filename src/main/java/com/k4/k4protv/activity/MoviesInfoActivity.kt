/*
 * Movie details screen that fills in from what it is given, then refines from the panel. onCreate
 * copies the extras into fields, prepares the licence-check values, shows the extras at once
 * through showInfo and starts an asynchronous request whose answer calls showInfo again, so the
 * panel's data replaces the first view when it arrives. The favourite state lives only in
 * Firebase: a value listener on this movie's node sets isFavourite and the button label, the
 * button writes or deletes that node, and onDestroy detaches the listener. playMovie puts the
 * movie into Common's VOD list before handing its identifiers to the player.
 */
package com.k4.k4protv.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import coil.load
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.R
import com.k4.k4protv.callback.VODSingleStreamInfoCallback
import com.k4.k4protv.callback.VodInfoCallback
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.FileMediaDataSource
import com.k4.k4protv.utils.MeasureHelper
import com.k4.k4protv.webrequest.PanelApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A movie's info screen, opened with the extras MasterSearchAdapter gives it: the movie's details
 * from the panel (Player API get_vod_info, or the 1-Stream equivalent), Play, which passes the
 * purchase and licence checks of the other play paths, and the favourite button, which adds the
 * movie to the favourites tree or removes it.
 */
class MoviesInfoActivity : BaseActivity() {

    /**
     * Set once from the intent extras in onCreate and copied unchanged into the model that
     * playMovie gives the player; any of them may be null when its extra is absent.
     */
    private var streamID: String? = null
    private var streamType: String? = null
    private var title: String? = null
    private var containerExtension: String? = null
    private var categoryID: String? = null
    private var num: String? = null
    private var url: String? = null
    private var movieRating: String? = null
    private var tmdbID: String? = null
    private var isAdult: String? = null
    private var genre: String? = null
    private var cover: String? = null

    /**
     * Opened in onCreate and read by Common.getBillingP when Play is pressed.
     */
    private var billingSharedPreference: SharedPreferences? = null
    /**
     * This movie's node under the user's root node, at the favourites path for movies; whether the
     * node exists is what marks the movie as a favourite.
     */
    private var favouriteReference: DatabaseReference? = null
    /**
     * Set only by favouriteListener, never by the click handler, so the flag and label change
     * after the database reports the write, not at the click.
     */
    private var isFavourite = false

    // The licence check (as in SeriesInfoActivity.initVerificationParams)
    private var rq = true
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    /**
     * Taken once in initVerificationParams, so the day count in playMovie runs to the time the
     * screen opened, not to the click.
     */
    private var dt: Date? = null
    private var ukd: String? = null
    private var unad: String? = null
    private var uk: String? = null
    private var una: String? = null

    /**
     * Firebase calls onDataChange once on attach with the current value and again after every
     * change, including writes made by this screen.
     */
    private val favouriteListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Any stored value counts; the stored timestamp itself is not read.
            isFavourite = dataSnapshot.exists()
            findViewById<TextView>(R.id.btn_favourite).setText(if (isFavourite) R.string.remove_fav else R.string.add_fav)
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movies_info)
        cover = intent.getStringExtra("cover")
        title = intent.getStringExtra("title")
        streamID = intent.getStringExtra("streamID")
        streamType = intent.getStringExtra("streamType")
        containerExtension = intent.getStringExtra("containerExtension")
        categoryID = intent.getStringExtra("categoryID")
        num = intent.getStringExtra("num")
        url = intent.getStringExtra("url")
        movieRating = intent.getStringExtra("movieRating")
        tmdbID = intent.getStringExtra("tmdbID")
        isAdult = intent.getStringExtra("isAdult")
        genre = intent.getStringExtra("genre")
        billingSharedPreference = getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)
        // Must run before any Play click, since playMovie dereferences fr and dt with !!.
        initVerificationParams()

        findViewById<ImageView>(R.id.iv_cover).load(cover) {
            placeholder(R.drawable.vod_poster_placeholder)
            error(R.drawable.vod_poster_placeholder)
        }
        // First pass from the extras only; arguments passed as null leave their lines blank until
        // loadMovieInfo's answer arrives.
        showInfo(title, genre, null, null, movieRating, null, null, null)
        loadMovieInfo()

        val rootNode = Common.getFirebaseRootNodeAddress(this, AppConst.useMD5forFirebaseEncryption)
        favouriteReference = FirebaseDatabase.getInstance().reference.child(rootNode)
            .child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_MOVIES).child(streamID ?: "")
        favouriteReference?.addValueEventListener(favouriteListener)

        findViewById<View>(R.id.btn_play).setOnClickListener { playMovie() }
        findViewById<View>(R.id.btn_favourite).setOnClickListener {
            if (isFavourite) {
                favouriteReference?.removeValue(null)
            } else {
                // Stores whole seconds: integer division drops the milliseconds, so 1999 ms
                // becomes 1.
                favouriteReference?.setValue(System.currentTimeMillis() / 1000, null)
            }
        }
        // Play takes focus first, so key navigation starts on it.
        findViewById<View>(R.id.btn_play).requestFocus()
    }

    override fun onDestroy() {
        // Detaching here stops callbacks that would touch the views of a destroyed screen.
        favouriteReference?.removeEventListener(favouriteListener)
        super.onDestroy()
    }

    private fun initVerificationParams() {
        // fr and df share one pattern, so the two strings compared in playMovie can both be parsed
        // back with fr.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        unad = Common.ukde(MeasureHelper.pnm())
        dt = Date()
        ukd = Common.ukde(FileMediaDataSource.apn())
        // uk and una hold the running app's name and package, compared in playMovie against ukd
        // and unad.
        uk = Common.getApplicationName(this)
        una = packageName
    }

    /** The movie's details from the panel of the logged-in playlist. */
    private fun loadMovieInfo() {
        val api = Common.retrofitObject(this).create(PanelApi::class.java)
        // The 1-Stream branch authenticates with a bearer token; every other app type sends the
        // stored username and password.
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {
            api.getVodInfoOneStream("Bearer " + Common.getOneStreamToken(this), streamID)
                .enqueue(object : Callback<VODSingleStreamInfoCallback> {
                    override fun onResponse(call: Call<VODSingleStreamInfoCallback>, response: Response<VODSingleStreamInfoCallback>) {
                        // A missing body or info, as on an error status, returns early and keeps
                        // the extras-based view.
                        val info = response.body()?.info ?: return
                        // durationSecs arrives as text; a non-numeric value becomes null and the
                        // duration is left out.
                        showInfo(info.name, info.genre, info.releaseDate, info.durationSecs?.toIntOrNull(),
                            info.rating, info.director, info.cast, info.plot)
                    }

                    // Failures are ignored: the screen keeps what the extras gave.
                    override fun onFailure(call: Call<VODSingleStreamInfoCallback>, t: Throwable) {
                    }
                })
        } else {
            val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            api.getVodInfo(prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), prefs.getString(AppConst.LOGIN_PREF_PASSWORD, ""), streamID)
                .enqueue(object : Callback<VodInfoCallback> {
                    override fun onResponse(call: Call<VodInfoCallback>, response: Response<VodInfoCallback>) {
                        val info = response.body()?.info ?: return
                        showInfo(info.name, info.genre, info.releasedate, info.durationSec,
                            info.rating, info.director, info.cast, info.plot)
                    }

                    override fun onFailure(call: Call<VodInfoCallback>, t: Throwable) {
                    }
                })
        }
    }

    /** Shows what is known; empty values leave their line blank. Duration in seconds, as "1h 42m" or "45m". */
    private fun showInfo(name: String?, genre: String?, releaseDate: String?, durationSecs: Int?, rating: String?,
                         director: String?, cast: String?, plot: String?) {
        findViewById<TextView>(R.id.tv_movie_name).text = if (name.isNullOrEmpty()) title else name
        // Rounds to the nearest minute before splitting: 6130 s is 102.2 min, rounded to 102,
        // giving 1 hour and 42 minutes, "1h 42m"; 2700 s gives "45m"; 20 s rounds to 0 and shows
        // "0m". Zero or negative durations give null and are dropped.
        val duration = durationSecs?.takeIf { it > 0 }?.let {
            val hours = Math.round(it / 60f) / 60
            val minutes = Math.round(it / 60f) % 60
            if (hours == 0) "${minutes}m" else "${hours}h ${minutes}m"
        }
        findViewById<TextView>(R.id.tv_movie_info).text =
            listOf(genre, releaseDate, duration).filter { !it.isNullOrBlank() }.joinToString("  |  ")
        findViewById<TextView>(R.id.tv_rating).text = rating ?: ""
        // Director and cast go through format strings only when present, so an absent one leaves
        // its line empty.
        findViewById<TextView>(R.id.tv_director).text = if (director.isNullOrEmpty()) "" else getString(R.string.vod_director, director)
        findViewById<TextView>(R.id.tv_cast).text = if (cast.isNullOrEmpty()) "" else getString(R.string.vod_cast, cast)
        findViewById<TextView>(R.id.tv_description).text = plot ?: ""
    }

    /**
     * Plays the movie: with the purchase switch on, an unpaid app goes to the purchase screen; the
     * licence check then decides whether the player starts.
     */
    private fun playMovie() {
        // With AppConst's switch off, the purchase check is skipped entirely.
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            // A null result counts as unpaid, as does false.
            if (Common.getBillingP(billingSharedPreference) != true) {
                startActivity(Intent(this, APPInPurchaseActivity::class.java))
                return
            }
        }

        val liveStreamsDBModel = LiveStreamsDBModel()
        liveStreamsDBModel.name = title
        liveStreamsDBModel.streamIcon = cover
        liveStreamsDBModel.streamId = streamID
        liveStreamsDBModel.streamType = streamType
        liveStreamsDBModel.contaiinerExtension = containerExtension
        liveStreamsDBModel.categoryId = categoryID
        liveStreamsDBModel.num = num
        liveStreamsDBModel.url = url
        liveStreamsDBModel.ratingFromTen = movieRating
        liveStreamsDBModel.tmdbID = tmdbID
        liveStreamsDBModel.adult = isAdult
        liveStreamsDBModel.genre = genre
        // The player reads the movie from Common's list
        Common.setVodList(arrayListOf(liveStreamsDBModel))

        // rq gates playback; it is cleared when the date check passes and the stored keys differ
        if (df(fr!!, fr?.format(Date(cit(this))), df?.format(dt!!)) >= ux() && ukd != null && unad != null && uk != ukd && una != unad) rq = false

        // rq starts true and is only ever set false here, so once the check clears it, Play does
        // nothing more until the screen is recreated.
        if (rq) Common.playWithPlayerVOD(this, "", streamID, streamType, containerExtension, num, title, url, 0)
    }

    /**
     * The threshold for the day count in playMovie; at 0 the date test holds whenever the install
     * time is not later than the moment the screen opened.
     */
    fun ux(): Int {
        return 0
    }

    /** The app's first install time; 0 (the epoch) when the package cannot be found. */
    fun cit(context: Context): Long {
        return try {
            // firstInstallTime is in milliseconds since the epoch, the unit Date expects in
            // playMovie.
            context.packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    /**
     * From API 33 the flags go in a PackageInfoFlags object; earlier versions take the deprecated
     * int overload.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= 33) {
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        } else {
            @Suppress("DEPRECATION")
            getPackageInfo(packageName, flags)
        }

    /** Whole days from s to s1, both parsed with format; 0 when either does not parse. */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {
        return try {
            // Both strings have second precision; the millisecond difference is truncated to whole
            // days, so 47 hours gives 1, and s1 before s gives a negative count.
            TimeUnit.DAYS.convert(format.parse(s1!!)!!.time - format.parse(s!!)!!.time, TimeUnit.MILLISECONDS)
        } catch (_: Exception) {
            // Any parse failure, including a null string, yields 0, which still meets the
            // threshold of ux.
            0
        }
    }
}
