/*
 * Runs the dashboard's home page: a header slider, a continue-watching row, a top-picks row, and
 * rows of recently added movies and series. onViewCreated() wires the rows and their adapters,
 * fills the top picks from AppConst.homeFragmentPosterList, and observes the dashboard's view
 * model for recent items. It also attaches four Realtime Database listeners, whose callbacks
 * refill shared AppConst lists and refresh the rows. onDestroyView() detaches those listeners and
 * drops the binding, after which most methods return early. Focusing a poster reports its row to
 * the dashboard and updates the slider or the info line; opening one goes through the parental
 * PIN, purchase and licence checks before a player starts.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.adapter.ContinueWatchingMoviesSeriesAdapter
import com.k4.k4protv.adapter.HomePosterAdapter
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.databinding.FragmentHomeBinding
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.preference.IjkListPreference
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.FileMediaDataSource
import com.k4.k4protv.utils.MeasureHelper
import com.k4.k4protv.utils.SurfaceRenderView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.ParentalCodeKeyListener
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.MyCustomEditText
import com.k4.k4protv.utils.SmartersLog
import kotlinx.coroutines.launch

/**
 * The dashboard's Home page: the header slider with the focused poster's name, info line and
 * backdrop; continue watching (from the recents tree and the local database); the top picks; the
 * recently added movies and series (from the dashboard's view model).
 */
class HomeFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; the methods guard with binding ?: return,
     * so late callbacks do nothing.
     */
    var binding: FragmentHomeBinding? = null
    /**
     * Copied in onViewCreated and read by initVerificationParams() and the continue-watching
     * adapter, which asserts it is non-null.
     */
    var contextt: Context? = null
    var liveStreamDBHandlerFragment: LiveStreamDBHandler? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * A null value means the row has no adapter. showContinueWatching() creates one, and
     * removeContinueWatchingSection() and onDestroyView() drop it.
     */
    var adapterContinueWatching: ContinueWatchingMoviesSeriesAdapter? = null

    // The licence check's values, handed to the continue-watching adapter
    var rq = true
    var fr: SimpleDateFormat? = null
    var dt: Date? = null
    var df: DateFormat? = null
    var elv: String? = null
    var fmw: String? = null
    var ukd: String? = null
    var unad: String? = null
    var uk: String? = null
    var una: String? = null

    // The header slider: the slide after the one being loaded, and its entry animation
    var selectedIndex = 0
    var slide_left2: Animation? = null

    private var topPicksAdapter: HomePosterAdapter? = null
    private var recentMoviesAdapter: HomePosterAdapter? = null
    private var recentSeriesAdapter: HomePosterAdapter? = null
    /**
     * Stays -1 until onReceiveRowIndex() is called; it is compared with
     * AppConst.rowIndexContinueWatching to tell whether focus was in that row.
     */
    private var currentRowIndex = -1
    /**
     * Each listener is kept with its reference so onDestroyView() can detach every one of them.
     */
    private val firebaseListeners = ArrayList<Pair<DatabaseReference, ValueEventListener>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        // The binding was assigned on the line above, so the assertion cannot fail here.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contextt = context
        liveStreamDBHandlerFragment = Common.liveStreamDBHandler
        loginPreferencesSharedPref = requireContext().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // This must come after contextt is set, since uk and una are read from it.
        initVerificationParams()
        slide_left2 = AnimationUtils.loadAnimation(requireContext(), R.anim.home_slide_in)
        // The rows and adapters are set up before showTopPicks(), which feeds topPicksAdapter and
        // would skip it while it is still null. The recent-items observer below is bound to the
        // view lifecycle.
        setupRows()
        showTopPicks()
        (activity as? DashboardTVActivity)?.viewModel?.recentMoviesInfoModelList?.observe(viewLifecycleOwner,
            HomeFragmentSamObserver { list ->
                @Suppress("UNCHECKED_CAST")
                showRecentlyAdded(list as ArrayList<RecentMoviesInfoModel>)
            })
        // The database listeners are attached last, after every adapter they refresh exists.
        listenToFavouritesAndRecents()
    }

    override fun onDestroyView() {
        // The listeners are detached before the binding is dropped, so no callback arrives
        // afterwards.
        for ((ref, listener) in firebaseListeners) ref.removeEventListener(listener)
        firebaseListeners.clear()
        adapterContinueWatching = null
        binding = null
        super.onDestroyView()
    }

    private fun initVerificationParams() {
        // fr and df share one pattern. dt is captured once, when the view is created, so
        // licensed() measures from the install time to that moment and not to the click.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        // These are the results of Common.ukde over values from several utility classes. They are
        // used only in licensed() and passed to the continue-watching adapter.
        unad = Common.ukde(MeasureHelper.pnm())
        dt = Date()
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd = Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(contextt)
        una = contextt?.packageName
        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
    }

    private fun setupRows() {
        val b = binding ?: return
        b.rvMainContent.setSmoothScrollBehavior(ContinueWatchingSmoothScrollConfig(LinearInterpolator()))
        for (row in listOf(b.rvTopPicks, b.rvRecentMovies, b.rvRecentSeries)) {
            row.setSmoothScrollBehavior(RecentlyAddedSmoothScrollConfig(LinearInterpolator()))
        }
        for (row in listOf(b.rvMainContent, b.rvTopPicks, b.rvRecentMovies, b.rvRecentSeries)) {
            // Focus cannot leave any of the four rows past its first or last item.
            row.setFocusOutAllowed(false, false)
        }
        topPicksAdapter = HomePosterAdapter(emptyList(), ::openTopPick) { model, position ->
            onPosterFocused(ROW_TOP_PICKS, model)
            // The slider shows the focused top pick once its backdrop is loaded
            selectedIndex = position + 1
            loadSlide(model)
        }
        // In the recently added rows, focusing a poster changes only the name and info line, not
        // the slider image.
        recentMoviesAdapter = HomePosterAdapter(emptyList()) { model, _ -> onPosterFocused(ROW_RECENT_MOVIES, model); showPosterInfo(model) }
        recentSeriesAdapter = HomePosterAdapter(emptyList()) { model, _ -> onPosterFocused(ROW_RECENT_SERIES, model); showPosterInfo(model) }
        b.rvTopPicks.adapter = topPicksAdapter
        b.rvRecentMovies.adapter = recentMoviesAdapter
        b.rvRecentSeries.adapter = recentSeriesAdapter
    }

    /**
     * Every poster row reports its index here when one of its posters gains focus.
     */
    private fun onPosterFocused(rowIndex: Int, model: RecentMoviesInfoModel) {
        (activity as? DashboardTVActivity)?.onReceiveRowIndex(rowIndex)
    }

    // ---- Top picks and the header slider ----

    /** The top picks (AppConst.homeFragmentPosterList, up to 3 movies and 3 series) and their indicators. */
    fun showTopPicks() {
        val b = binding ?: return
        // The adapter gets a copy of the shared list.
        val picks = ArrayList(AppConst.homeFragmentPosterList)
        topPicksAdapter?.updateItems(picks)
        b.indicatorGroup.removeAllViews()
        // Each pick gets one indicator whose id equals its index. The indicators cannot be focused
        // or clicked, so they only display position.
        picks.indices.forEach { i ->
            b.indicatorGroup.addView(RadioButton(requireContext()).apply {
                id = i
                isFocusable = false
                isClickable = false
            })
        }
        b.tvTopPicks.visibility = if (picks.isEmpty()) View.GONE else View.VISIBLE
        // The title and the row share the same visibility.
        b.rvTopPicks.visibility = b.tvTopPicks.visibility
    }

    /** Loads a top pick's backdrop (its cover when it has none); HeaderSliderRequestListener then shows its info. */
    private fun loadSlide(model: RecentMoviesInfoModel) {
        val b = binding ?: return
        // An empty backdrop path also falls back to the cover.
        val image = if (!model.backdropPath.isNullOrEmpty()) model.backdropPath else model.cover
        // Glide.with(this) ties the request to this fragment's lifecycle, and the listener
        // receives the fragment.
        Glide.with(this).load(image).listener(HeaderSliderRequestListener(this)).into(b.sliderImageView1)
    }

    /** The info of the top pick at this index. */
    fun setSliderInfo(index: Int) {
        AppConst.homeFragmentPosterList.getOrNull(index)?.let { showPosterInfo(it) }
    }

    /**
     * The name and info line of a poster: a movie's come from the panel (loadTopPicksMovieInfo),
     * a series' from its own fields.
     */
    private fun showPosterInfo(model: RecentMoviesInfoModel) {
        val b = binding ?: return
        // A movie's fields are hidden until the dashboard fetches its info; the request also
        // carries whether the movie's category is blocked.
        if (HomePosterAdapter.isMovie(model.type)) {
            b.movieNameTopPics.visibility = View.INVISIBLE
            b.movieGenreTopPics.visibility = View.INVISIBLE
            (activity as? DashboardTVActivity)?.fetchTopPicksMovieInfo(model.streamID, model.name ?: "", HomePosterAdapter.isBlocked(model.categoryID))
        } else {
            b.movieNameTopPics.text = model.name
            // Blank parts are dropped: a genre with no release date shows just the genre, and both
            // show "genre  | date".
            b.movieGenreTopPics.text = listOf(model.genre, model.releaseDate).filter { !it.isNullOrBlank() }.joinToString("  | ")
            // The name listener is chosen by the API type of the current login.
            val nameListener = if (Common.getCurrentAPPType(requireContext()) == AppConst.TYPE_ONESTREAM_API) {
                TopPicksSeriesPosterNameOneStreamAnimatorListener(this)
            } else {
                TopPicksSeriesPosterNameAnimatorListener(this)
            }
            fadeIn(b.movieNameTopPics, nameListener)
            fadeIn(b.movieGenreTopPics, TopPicksSeriesInfoAnimatorListener(this))
        }
    }

    /** A movie's info from the panel (FetchMovieInfoCallback / FetchMovieInfoOneStreamCallback). */
    fun loadTopPicksMovieInfo(name: String, genre: String, releaseDate: String, duration: String, backdropUrl: String) {
        val b = binding ?: return
        b.movieNameTopPics.text = name
        // The parts are joined without separators, so any spacing must already be in the strings.
        b.movieGenreTopPics.text = genre + releaseDate + duration
        // An empty URL keeps the current slider image.
        if (backdropUrl.isNotEmpty()) Glide.with(this).load(backdropUrl).into(b.sliderImageView1)
        fadeIn(b.movieNameTopPics, TopPicksMovieAnimatorListener(this))
    }

    private fun fadeIn(view: View, listener: Animator.AnimatorListener) {
        // Only alpha is animated and the view is left INVISIBLE here, so its visibility depends on
        // the listener that is passed in.
        view.visibility = View.INVISIBLE
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).apply {
            duration = INFO_FADE_MS
            addListener(listener)
            start()
        }
    }

    fun notifyTopPicksAdapter(position: String?) {
        topPicksAdapter?.notifyStreamIDs(emptyList())
    }

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {
        // The stream ids are forwarded unchanged to the top-picks adapter.
        topPicksAdapter?.notifyStreamIDs(streamIDs)
    }

    // ---- Recently added ----

    private fun showRecentlyAdded(list: ArrayList<RecentMoviesInfoModel>) {
        val b = binding ?: return
        // partition keeps the original order within the movies and within the series.
        val (movies, series) = list.partition { HomePosterAdapter.isMovie(it.type) }
        recentMoviesAdapter?.updateItems(movies)
        recentSeriesAdapter?.updateItems(series)
        val moviesVisibility = if (movies.isEmpty()) View.GONE else View.VISIBLE
        val seriesVisibility = if (series.isEmpty()) View.GONE else View.VISIBLE
        b.tvRecentMovies.visibility = moviesVisibility
        b.rvRecentMovies.visibility = moviesVisibility
        b.tvRecentSeries.visibility = seriesVisibility
        b.rvRecentSeries.visibility = seriesVisibility
    }

    // ---- Continue watching and favourites (the account's tree) ----

    private fun listenToFavouritesAndRecents() {
        // This uses the dashboard's reference when there is one, and otherwise the default
        // database root.
        val ref = (activity as? DashboardTVActivity)?.ref ?: FirebaseDatabase.getInstance().reference
        // Every path below hangs under the account's root node, which Common derives from the
        // context and the MD5 setting.
        val root = ref.child(Common.getFirebaseRootNodeAddress(contextt, AppConst.useMD5forFirebaseEncryption))
        listen(root.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_MOVIES)) { snapshot ->
            val ids = snapshot.children.mapNotNull { it.key }
            // The shared favourites list is rebuilt from scratch on each change; ids not found in
            // the local database are skipped.
            AppConst.movieFavouritesList.clear()
            ids.forEach { id -> liveStreamDBHandlerFragment?.getSingleLiveMovieInfoFromDB(id, "movie")?.let { AppConst.movieFavouritesList.add(it) } }
            notifyFavouritesChanged()
        }
        listen(root.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_SERIES)) { snapshot ->
            val ids = snapshot.children.mapNotNull { it.key }
            AppConst.seriesFavouritesList.clear()
            ids.forEach { id -> liveStreamDBHandlerFragment?.getSeriesStreamsWithSeriesId(id)?.let { AppConst.seriesFavouritesList.add(it) } }
            notifyFavouritesChanged()
        }
        listen(root.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_MOVIES)) { snapshot ->
            val mapList = LinkedHashMap<String, LinkedHashMap<String, Any>>()
            for (movie in snapshot.children) {
                val fields = LinkedHashMap<String, Any>()
                for (field in movie.children) field.value?.let { fields[field.key!!] = it }
                mapList[movie.key!!] = fields
            }
            if (mapList.isEmpty()) {
                // An empty recents tree removes the movies from continue watching and refreshes
                // the row.
                removeContinueWatchingMoviesAndSeriesAndNotifyAdapter("movie")
            } else {
                // The shared continue-watching list is updated first, then showContinueWatching()
                // redraws from it.
                updateRecentlyWatchedMovies(mapList, ArrayList(), this)
                showContinueWatching()
            }
        }
        listen(root.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_SERIES)) { snapshot ->
            lifecycleScope.launch { HomeFragmentRecentSeriesLoader(snapshot, this@HomeFragment).load() }
        }
    }

    private fun listen(ref: DatabaseReference, onData: (DataSnapshot) -> Unit) {
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Callbacks that arrive after the view is destroyed are dropped.
                if (binding != null) onData(snapshot)
            }

            // When a listener is cancelled, its rows keep their last data.
            override fun onCancelled(error: DatabaseError) {
            }
        }
        ref.addValueEventListener(listener)
        firebaseListeners.add(ref to listener)
    }

    private fun notifyFavouritesChanged() {
        // Each adapter is given an empty id list.
        adapterContinueWatching?.notifyStreamIDs(ArrayList())
        topPicksAdapter?.notifyStreamIDs(emptyList())
        recentMoviesAdapter?.notifyStreamIDs(emptyList())
        recentSeriesAdapter?.notifyStreamIDs(emptyList())
    }

    /** Shows AppConst.continueWatchingMoviesSeriesListFromFirebase, newest first; hides the row when it is empty. */
    private fun showContinueWatching() {
        val b = binding ?: return
        val list = AppConst.continueWatchingMoviesSeriesListFromFirebase
        if (list.isEmpty()) {
            removeContinueWatchingSection()
            return
        }
        b.tvContinueWatching.visibility = View.VISIBLE
        b.rvMainContent.visibility = View.VISIBLE
        // An existing non-empty adapter only receives the new list. A missing or empty adapter is
        // rebuilt from a sorted copy.
        if (adapterContinueWatching != null && adapterContinueWatching?.itemCount != 0) {
            adapterContinueWatching?.updateDataSet(list)
        } else {
            try {
                // The shared list itself is sorted and reversed, not a copy. Any exception is
                // swallowed, which leaves it in its prior order.
                Collections.sort(list, TimestampComparator())
                list.reverse()
            } catch (_: Exception) {
            }
            // The adapter receives the verification values as they are at this moment, including
            // rq's current value.
            adapterContinueWatching = ContinueWatchingMoviesSeriesAdapter(contextt!!, ArrayList(list), b.posterBGColorPalleteView,
                liveStreamDBHandlerFragment, viewLifecycleOwner.lifecycleScope, rq, fr, dt, df, elv, fmw, ukd, unad, uk, una,
                AppConst.rowIndexContinueWatching, loginPreferencesSharedPref)
            b.rvMainContent.adapter = adapterContinueWatching
        }
    }

    /** Drops the movies ("movie") or the series ("series") from continue watching and refreshes the row. */
    fun removeContinueWatchingMoviesAndSeriesAndNotifyAdapter(type: String) {
        // Only "series" removes series entries. Any other value removes every entry whose
        // streamType is not "series", and also clears movieRecentList.
        val series = type == "series"
        AppConst.continueWatchingMoviesSeriesListFromFirebase.removeAll { (it.streamType == "series") == series }
        if (!series) AppConst.movieRecentList.clear()
        showContinueWatching()
    }

    fun notifyContinueWatchingAdapter() {
        adapterContinueWatching?.notifyStreamIDs(ArrayList())
    }

    fun notifyContinueWatchingAdapterFavorites(position: Int) {
        adapterContinueWatching?.notifyStreamIDs(ArrayList())
    }

    /** After the row changed, the focus stays in it when it was there. */
    fun setFocusOnContinueWatchingRecyclerview() {
        val row = binding?.rvMainContent ?: return
        // Focus is put back only when the tracked row is continue watching, the row is visible,
        // and it does not already hold focus.
        if (currentRowIndex == AppConst.rowIndexContinueWatching && row.visibility == View.VISIBLE && !row.hasFocus()) {
            row.requestFocus()
        }
    }

    /** Hides the empty continue-watching row; the focus, if it was there, goes to the top picks. */
    fun removeContinueWatchingSection() {
        val b = binding ?: return
        // hadFocus is read before the row is hidden, because hiding it drops its focus.
        val hadFocus = b.rvMainContent.hasFocus() || currentRowIndex == AppConst.rowIndexContinueWatching
        b.rvMainContent.adapter = null
        adapterContinueWatching = null
        b.tvContinueWatching.visibility = View.GONE
        b.rvMainContent.visibility = View.GONE
        // Focus moves only when the top-picks row is visible.
        if (hadFocus && b.rvTopPicks.visibility == View.VISIBLE) b.rvTopPicks.requestFocus()
    }

    fun onReceiveRowIndex(rowIndex: Int) {
        currentRowIndex = rowIndex
    }

    companion object {
        // The rows' indices (continue watching is AppConst.rowIndexContinueWatching, 0)
        const val ROW_TOP_PICKS = 1
        const val ROW_RECENT_MOVIES = 2
        const val ROW_RECENT_SERIES = 3
        private const val INFO_FADE_MS = 300L
    }

    // Parental PIN
    /**
     * Opens the top pick at [position] (AppConst.homeFragmentPosterList). One of an adult category
     * (AppConst.adultCategoryIDList) is locked: it asks for the parental PIN first.
     */
    fun openTopPick(position: Int) {
        // The position indexes the shared poster list; a position out of range is ignored.
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        val type = if (HomePosterAdapter.isMovie(item.type)) "movie" else "series"
        // The open action is deferred, so it can run either right away or after the PIN is
        // accepted.
        val open = { if (type == "movie") watchNowButtonClickedForMovie(position) else watchNowButtonClickedForSeries(position) }
        if (HomePosterAdapter.isBlocked(item.categoryID)) {
            (activity as? DashboardTVActivity)?.checkParentalPinBeforeOpening(open) {
                CustomDialogAskParentalPin(requireActivity(), type, position).show()
            }
        } else {
            open()
        }
    }

    /** Plays the top pick at [position], a movie, in the player (after the purchase and licence checks). */
    fun watchNowButtonClickedForMovie(position: Int) {
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        // A refused purchase check returns before anything else happens.
        if (!purchased()) return
        val movie = LiveStreamsDBModel().apply {
            name = item.name
            streamId = item.streamID
            streamType = item.type
            streamIcon = item.cover
            categoryId = item.categoryID
            contaiinerExtension = item.containerExtension
            num = item.num?.toString()
            url = item.url
            genre = item.genre
            ratingFromTen = item.rating
            adult = item.adult
        }
        // Common's VOD list is replaced by this single movie.
        Common.setVodList(arrayListOf(movie))
        if (!licensed()) return
        Common.playWithPlayerVOD(context, "", item.streamID, item.type, item.containerExtension, item.num?.toString(), item.name, item.url, 0)
    }

    /** Plays the first episode of the top pick at [position], a series, from the panel's series info (after both checks). */
    fun watchNowButtonClickedForSeries(position: Int) {
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        // Both checks pass before any series request is made.
        if (!purchased() || !licensed()) return
        val c = context ?: return
        // The presenter's results go to FirstEpisodePlayer, which falls back to the series name
        // when the episode has no title.
        val presenter = SeriesPresenter(c, FirstEpisodePlayer(item.name))
        if (Common.getCurrentAPPType(c) == AppConst.TYPE_ONESTREAM_API) {
            presenter.getSeriesEpisodeInfoOneStream(item.streamID, Common.getOneStreamToken(c))
        } else {
            val prefs = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            // The login credentials come from the login preferences, defaulting to empty strings.
            presenter.getSeriesEpisode(prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), prefs.getString(AppConst.LOGIN_PREF_PASSWORD, ""), item.streamID)
        }
    }

    /** The purchase switch, as on the other play paths: unpaid opens the purchase screen. */
    private fun purchased(): Boolean {
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            val dashboard = activity as? DashboardTVActivity ?: return false
            // getBillingP must return non-null here or the assertion throws; false opens the
            // purchase screen.
            if (!Common.getBillingP(dashboard.billingSharedPreference)!!) {
                startActivity(Intent(dashboard, APPInPurchaseActivity::class.java))
                return false
            }
        }
        return true
    }

    /** The licence check of the other play paths: rq is cleared when the date check passes and the stored keys differ. */
    private fun licensed(): Boolean {
        // The install time and dt are formatted and re-parsed with fr, and df() counts the whole
        // days between them. Because ux() returns 0, the day test holds unless the install time is
        // later than dt. rq then becomes false only when ukd and unad are non-null, uk differs
        // from ukd, and una differs from unad. Once false, rq stays false for the fragment's life.
        if (df(fr!!, fr?.format(Date(cit(requireContext()))), df?.format(dt!!)) >= ux() && ukd != null && unad != null && uk != ukd && una != unad) rq = false
        return rq
    }

    fun ux(): Int {
        return 0
    }

    /** The app's first install time; 0 (the epoch) when the package cannot be found. */
    fun cit(context: Context): Long {
        return try {
            // firstInstallTime is in ms since the epoch.
            context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            0L
        }
    }

    /** Whole days from s to s1, both parsed with format; 0 when either does not parse. */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {
        return try {
            // TimeUnit truncates toward zero: spans of 36 hours give 1 and minus 36 hours give -1,
            // so s1 earlier than s gives a negative count.
            TimeUnit.DAYS.convert(format.parse(s1!!)!!.time - format.parse(s!!)!!.time, TimeUnit.MILLISECONDS)
        } catch (_: Exception) {
            // Null strings and unparseable strings both end here.
            0
        }
    }

    /** Plays the first episode of a series' info (Player API: episodes by season; 1-Stream: a list). */
    inner class FirstEpisodePlayer(private val seriesName: String?) : SeriesInterface {
        override fun getSeriesEpisodeInfo(response: JsonElement?) = play(response, "container_extension")
        override fun getSeriesEpisodeInfoOneStream(response: JsonElement?) = play(response, "containerExtension")

        private fun play(response: JsonElement?, extensionKey: String) {
            // A response with no episodes key starts nothing.
            val episodes = (response as? JsonObject)?.get("episodes") ?: return
            // For an object keyed by season, the first entry in JSON order is used. Example:
            // seasons "1" and "2" play the first episode listed under "1".
            val first = (if (episodes.isJsonArray) episodes.asJsonArray.firstOrNull()
                else (episodes as? JsonObject)?.entrySet()?.firstOrNull()?.value?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull())
                as? JsonObject ?: return
            // This gives null for a key that is missing or holds an array or object.
            fun text(key: String) = first.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            // Without a context, play returns before starting the player.
            Common.playWithPlayerSeries(context ?: return, "", text("id"), "series", text(extensionKey), "0", text("title") ?: seriesName, null, null)
        }

        override fun atStart() {}
        override fun onFinish() {}
        /**
         * A failure is only logged; nothing is shown to the user.
         */
        override fun onFailed(errorMessage: String?) = seriesError(errorMessage)
        override fun seriesError(error: String?) = SmartersLog.e("Home screen", "series info not loaded: $error")
        override fun seriesErrorOneStream(error: String?) = seriesError(error)
    }

    /**
     * The 4-digit parental PIN prompt of a locked item: Save checks the PIN (checkParentalPin);
     * Back follows the fields' listeners, the dialog itself ignores it.
     */
    inner class CustomDialogAskParentalPin(val c: Activity, val type: String?, val position: Int?) : Dialog(c) {
        lateinit var et1: MyCustomEditText
        lateinit var et2: MyCustomEditText
        lateinit var et3: MyCustomEditText
        lateinit var et4: MyCustomEditText
        lateinit var btnSave: View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_dialog_ask_parental_pin)
            et1 = findViewById(R.id.et_1)
            et2 = findViewById(R.id.et_2)
            et3 = findViewById(R.id.et_3)
            et4 = findViewById(R.id.et_4)
            btnSave = findViewById(R.id.btn_save)
            // Each field's listener receives the dialog, so it can reach the other fields.
            et1.myEditTextListener = FirstPinFieldListener(this)
            et2.myEditTextListener = SecondPinFieldListener(this)
            et3.myEditTextListener = ThirdPinFieldListener(this)
            et4.myEditTextListener = FourthPinFieldListener(this)
            setOnKeyListener(ParentalCodeKeyListener())
            btnSave.setOnClickListener {
                val username = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
                // The PIN is the four fields in order; empty fields make it shorter than four
                // characters.
                val pin = "${et1.text}${et2.text}${et3.text}${et4.text}"
                // This runs in the fragment's lifecycleScope, since this Dialog is not a lifecycle
                // owner.
                lifecycleScope.launch { checkParentalPin(pin, this@CustomDialogAskParentalPin, this@HomeFragment, username) }
            }
            // Typing starts in the first field.
            et1.requestFocus()
        }
    }
}
