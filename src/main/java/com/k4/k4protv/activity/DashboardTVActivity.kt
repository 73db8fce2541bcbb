package com.k4.k4protv.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.R
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.databinding.ActivityDashboardTvBinding
import com.k4.k4protv.fragment.HomeFragment
import com.k4.k4protv.model.AdultCategoryModel
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.CustomDialogSetupParentalPin
import com.k4.k4protv.callback.FirstTimeParentalCodeSetupDialogCallback
import com.k4.k4protv.viewmodel.DashboardViewModel
import com.k4.k4protv.webrequest.PanelApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

/**
 * The dashboard of the logged-in playlist: a header (logo, the tabs Search, Home, Movies and
 * Series, the profile circle) over the pages, which sit in a ViewPager2 that only the tabs move.
 */
class DashboardTVActivity : BaseActivity() {

    var context: Context? = null
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    var binding: ActivityDashboardTvBinding? = null
    var myAdapter: DashboardPagerAdapter? = null
    // The root of the favourites/recents tree
    var ref: DatabaseReference? = null
    var billingSharedPreference: SharedPreferences? = null
    val viewModel: DashboardViewModel by ViewModelLazy(
        DashboardViewModel::class,
        DashboardTVActivityViewModelStoreProducer(this),
        DashboardTVActivityFactoryProducer(this),
        DashboardTVActivityCreationExtrasProducer(null, this)
    )
    // The recently added movies and series (after the top picks), for Home
    val recentMoviesInfoModelList = ArrayList<RecentMoviesInfoModel>()

    private var tabs: List<TextView> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        binding = ActivityDashboardTvBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        // The favourites/recents roots hang under this reference.
        ref = FirebaseDatabase.getInstance().reference
        billingSharedPreference = getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)

        setupHeader()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                backPressed()
            }
        })
        checkFirebaseMigration()
    }

    /**
     * Before the pages are built, the account's favourites/recents move from the old root to the
     * MD5-keyed one (MigrationValueEventListener, which ends in setupViewPager); an account whose
     * new root is marked migrated ("migrated" = "true", as the listener writes it) goes straight on.
     */
    private fun checkFirebaseMigration() {
        // The new root is looked up first (true); false names the old root that
        // MigrationValueEventListener reads from.
        ref?.child(Common.getFirebaseRootNodeAddress(context, true))?.child("migrated")
            ?.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Only the string "true" counts as migrated. Any other value, or none, starts
                    // the migration from the old root.
                    if (snapshot.value == "true") {
                        AppConst.useMD5forFirebaseEncryption = true
                        setupViewPager()
                    } else {
                        ref?.child(Common.getFirebaseRootNodeAddress(context, false))
                            ?.addListenerForSingleValueEvent(MigrationValueEventListener(this@DashboardTVActivity))
                    }
                }

                // When the read fails, the pages are still built, on the new root, without
                // migrating.
                override fun onCancelled(error: DatabaseError) {
                    AppConst.useMD5forFirebaseEncryption = true
                    setupViewPager()
                }
            })
    }

    private fun setupHeader() {
        val b = binding ?: return
        // The order must match PAGE_HOME to PAGE_SEARCH, since a tab's index is the page it shows
        // and the index showPage and Back use.
        tabs = listOf(b.tabHome, b.tabMovies, b.tabSeries, b.tabSearch)
        tabs.forEachIndexed { index, tab ->
            tab.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) showPage(index) }
            tab.setOnClickListener { showPage(index) }
        }
        b.cvProfile.setOnClickListener { showProfileFragment() }
        // Swipes are off, so only the tabs move the pages and the tab selection always matches the
        // page.
        b.viewPager2.isUserInputEnabled = false
        // Down from a tab goes into the page shown, not to the pager itself
        (b.viewPager2.getChildAt(0) as ViewGroup).descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /** Builds the pages (Home, Movies, Series, Search) and shows Home. */
    fun setupViewPager() {
        val b = binding ?: return
        myAdapter = DashboardPagerAdapter(this)
        b.viewPager2.adapter = myAdapter
        // With the limit equal to the page count, all four pages stay created and laid out, so
        // getItem's fragments keep their views and state.
        b.viewPager2.offscreenPageLimit = PAGE_COUNT
        showPage(PAGE_HOME)
        b.tabHome.requestFocus()
        // The recently added movies and series (view model) and the top picks (AppConst lists)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { fetchLastAddedMoviesSeriesFromDB() }
            homePage()?.showTopPicks()
        }
    }

    /** The page at a position: Home, Movies, Series or Search. */
    fun createPage(position: Int): Fragment = when (position) {
        PAGE_HOME -> HomeFragment()
        PAGE_MOVIES -> com.k4.k4protv.fragment.MoviesFragment()
        PAGE_SERIES -> com.k4.k4protv.fragment.SeriesFragment()
        PAGE_SEARCH -> com.k4.k4protv.fragment.MasterSearchFragment()
        else -> Fragment()
    }

    private fun showPage(position: Int) {
        val b = binding ?: return
        // Until setupViewPager has run (the migration check is still pending), focus on a tab
        // changes nothing.
        if (myAdapter == null) return
        // false switches at once, with no scroll animation. The check skips a needless reset when
        // the page is already shown.
        if (b.viewPager2.currentItem != position) b.viewPager2.setCurrentItem(position, false)
        tabs.forEachIndexed { index, tab -> tab.isSelected = index == position }
        focusOnlyShownPage()
    }

    /** The pages beside the one shown stay laid out (offscreenPageLimit); their views take no focus. */
    private fun focusOnlyShownPage() {
        // A page fragment's view sits in its own item container. Blocking that container keeps the
        // D-pad focus out of the laid-out pages beside the one shown.
        val current = binding?.viewPager2?.currentItem ?: return
        for (i in 0 until (myAdapter?.itemCount ?: 0)) {
            (myAdapter?.getItem(i)?.view?.parent as? ViewGroup)?.descendantFocusability =
                if (i == current) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
        }
    }

    private fun currentPage(): Fragment? = binding?.let { myAdapter?.getItem(it.viewPager2.currentItem) }

    private fun homePage(): HomeFragment? = myAdapter?.getItem(PAGE_HOME) as? HomeFragment

    /**
     * Back: closes the profile overlay; from inside a page, goes up to the page's tab; from the
     * header, leaves the dashboard.
     */
    fun backPressed() {
        val b = binding ?: return
        if (b.profileContainer.visibility == View.VISIBLE) {
            hideProfileFragment()
            return
        }
        val focused = window.currentFocus
        // The focus is inside a page (not on a tab or the profile circle), so Back goes up to the
        // tab first instead of leaving.
        if (focused != null && focused !in tabs && focused != b.cvProfile) {
            val page = currentPage()
            if (page is com.k4.k4protv.fragment.MasterSearchFragment) {
                // the search page is left at its top, as Up leaves it step by step (results, tabs, field)
                page.screenNo2_dpadUP(true)
                page.screenNo1_dpadUP()
                page.screenNo0_dpadUP()
                page.setScreenNumber(0)
            }
            tabs.getOrNull(b.viewPager2.currentItem)?.requestFocus()
            return
        }
        finish()
    }

    /**
     * Down from a tab goes into the page shown, to its default focus (the pages beside it stay laid out); up from a page's
     * top row goes to the tab of that page (not to the nearest tab). The Search page takes its keys first, before its
     * views (the field's cursor), unless the profile overlay is over it: its D-pad steps through its screens, and Back.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val b = binding
        val focused = window.currentFocus
        if (event.action == KeyEvent.ACTION_DOWN) {
            // This is reapplied on every key press, so only the shown page can take the focus.
            focusOnlyShownPage()
            val search = currentPage() as? com.k4.k4protv.fragment.MasterSearchFragment
            // A key the search page takes reaches nothing else, not even the focused field.
            if (search != null && b?.profileContainer?.visibility != View.VISIBLE && search.onKeyDown(event.keyCode, event)) return true
        }
        if (b != null && focused != null && event.action == KeyEvent.ACTION_DOWN) {
            val page = currentPage()?.view
            // The default focus takes over only when the search for focus below the tab would miss
            // the shown page (it lands in a hidden page, or finds nothing).
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN && focused in tabs && page != null &&
                focused.focusSearch(View.FOCUS_DOWN)?.let { isIn(it, page) } != true) {
                page.restoreDefaultFocus()
                return true
            }
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP && isIn(focused, b.viewPager2) &&
                focused.focusSearch(View.FOCUS_UP)?.let { isIn(it, b.viewPager2) } != true) {
                // This goes to the shown page's own tab, found by index, not to the tab nearest on
                // screen.
                tabs.getOrNull(b.viewPager2.currentItem)?.requestFocus()
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Walks up the parents. It is also true when view is root itself.
     */
    private fun isIn(view: View, root: View): Boolean {
        var v: View? = view
        while (v != null) {
            if (v === root) return true
            v = v.parent as? View
        }
        return false
    }

    // ---- Profile overlay ----

    /** Shows the profile overlay over the pages, with the profile page in it. */
    fun showProfileFragment() {
        val b = binding ?: return
        b.profileContainer.visibility = View.VISIBLE
        val fragment = createProfilePage() ?: return
        // replace keeps at most one profile page, under PROFILE_TAG, where hideProfileFragment and
        // onKeyDown look for it.
        supportFragmentManager.beginTransaction().replace(R.id.profile_container, fragment, PROFILE_TAG).commit()
    }

    /** The profile page: ProfileFragment, with its mainBinding set to binding. */
    fun createProfilePage(): Fragment? =
        com.k4.k4protv.fragment.ProfileFragment().also { it.mainBinding = binding }

    fun hideProfileFragment() {
        val b = binding ?: return
        supportFragmentManager.findFragmentByTag(PROFILE_TAG)?.let {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
        // the focus leaves the overlay for the circle before it hides (else the header's first tab takes it)
        b.cvProfile.requestFocus()
        b.profileContainer.visibility = View.GONE
    }

    /**
     * The profile's "Refresh content": asks, and on yes imports the playlist again
     * (ImportDataActivity, which opens the dashboard anew); Back does not close it.
     */
    fun showRefreshAllContentDialog() {
        val dialog = CustomDialogRefreshAllContent(this)
        dialog.setOnKeyListener(RefreshAllContentKeyListener())
        dialog.show()
    }

    // ---- Home ----

    /** Refreshes the favourite marks of the top picks (all of them when no position is given). */
    fun notifyTopPicksAdapter(position: String? = null) {
        homePage()?.notifyTopPicksAdapter(position)
    }

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {
        homePage()?.notifyTopPicksAdapterAfterResume(streamIDs)
    }

    fun notifyContinueWatchingAdapter() {
        homePage()?.notifyContinueWatchingAdapter()
    }

    fun notifyContinueWatchingAdapterFavorites(position: Int) {
        homePage()?.notifyContinueWatchingAdapterFavorites(position)
    }

    fun setFocusOnContinueWatchingRecyclerview() {
        homePage()?.setFocusOnContinueWatchingRecyclerview()
    }

    fun removeContinueWatchingSection() {
        homePage()?.removeContinueWatchingSection()
    }

    /** The Home row that took the focus (rows report their index when an item is focused). */
    fun onReceiveRowIndex(rowIndex: Int) {
        homePage()?.onReceiveRowIndex(rowIndex)
    }

    /** Asks the panel for a top pick's info; Home shows it (loadTopPicksMovieInfo). */
    fun fetchTopPicksMovieInfo(streamID: String?, movieName: String, isStreamBlocked: Boolean) {
        // OneStream panels take a bearer token. The other panels take the saved username and
        // password on every call.
        val api = Common.retrofitObject(this).create(PanelApi::class.java)
        if (Common.getCurrentAPPType(this) == AppConst.TYPE_ONESTREAM_API) {
            api.getVodInfoOneStream("Bearer " + Common.getOneStreamToken(this), streamID)
                .enqueue(FetchMovieInfoOneStreamCallback(isStreamBlocked, this, movieName))
        } else {
            val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            api.getVodInfo(prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), prefs.getString(AppConst.LOGIN_PREF_PASSWORD, ""), streamID)
                .enqueue(FetchMovieInfoCallback(isStreamBlocked, this, movieName))
        }
    }

    // ---- Movies, Series and Search pages (they implement these) ----

    /** What the Movies page does for the dashboard. */
    interface MoviesPage {
        fun notifySubAdapterWithStreamIDAfterResume(streamIDs: ArrayList<String>)
        fun favoriteRowInsertedFirstTime(action: String?)
        fun favoriteRowRemoved(position: Int)
        fun hideLoader()
    }

    /** What the Series page does for the dashboard. */
    interface SeriesPage {
        fun notifySubAdapterWithStreamIDAfterResume(streamIDs: ArrayList<String>)
        fun favoriteRowInsertedFirstTime(action: String?)
        fun favoriteRowRemoved(position: Int)
        fun hideLoader()
    }

    /** What the Search page does for the dashboard. */
    interface SearchPage {
        fun pauseRecyclerviewAnimation(pause: Boolean)
    }

    fun notifySubAdapterWithStreamIDAfterResumeMovies(streamIDs: ArrayList<String>) {
        (myAdapter?.getItem(PAGE_MOVIES) as? MoviesPage)?.notifySubAdapterWithStreamIDAfterResume(streamIDs)
    }

    fun notifySubAdapterWithStreamIDAfterResumeSeries(streamIDs: ArrayList<String>) {
        (myAdapter?.getItem(PAGE_SERIES) as? SeriesPage)?.notifySubAdapterWithStreamIDAfterResume(streamIDs)
    }

    fun favoriteRowInsertedMoviesFirstTime(action: String?) {
        (myAdapter?.getItem(PAGE_MOVIES) as? MoviesPage)?.favoriteRowInsertedFirstTime(action)
    }

    fun favoriteRowInsertedSeriesFirstTime(action: String?) {
        (myAdapter?.getItem(PAGE_SERIES) as? SeriesPage)?.favoriteRowInsertedFirstTime(action)
    }

    fun favoriteRowRemovedMovies(position: Int) {
        (myAdapter?.getItem(PAGE_MOVIES) as? MoviesPage)?.favoriteRowRemoved(position)
    }

    fun favoriteRowRemovedSeries(position: Int) {
        (myAdapter?.getItem(PAGE_SERIES) as? SeriesPage)?.favoriteRowRemoved(position)
    }

    /** Hides the loader of the page shown (the Movies or Series rows load more rows with one). */
    fun hideLoader() {
        when (val page = currentPage()) {
            is MoviesPage -> page.hideLoader()
            is SeriesPage -> page.hideLoader()
        }
    }

    fun pauseRecyclerviewAnimationInMasterSearch(pause: Boolean) {
        (myAdapter?.getItem(PAGE_SEARCH) as? SearchPage)?.pauseRecyclerviewAnimation(pause)
    }

    // ---- Recently added (fetchLastAddedMoviesSeriesFromDB) ----

    /** Drops the first six (the top picks show them). */
    fun removeFirst6Movies(list: ArrayList<LiveStreamsDBModel>) {
        // Six or fewer items leave the list empty. For example, 20 items leave 14 (the former
        // positions 6 to 19).
        if (list.size > 6) list.subList(0, 6).clear() else list.clear()
    }

    fun removeFirst6Series(list: ArrayList<SeriesDBModel>) {
        if (list.size > 6) list.subList(0, 6).clear() else list.clear()
    }

    /**
     * A shorter list gives all its items. The result is a new list, and the input stays as it was.
     */
    fun getFirst15Movies(list: ArrayList<LiveStreamsDBModel>): ArrayList<LiveStreamsDBModel>? =
        ArrayList(list.take(15))

    fun getFirst15Series(list: ArrayList<SeriesDBModel>): ArrayList<SeriesDBModel>? =
        ArrayList(list.take(15))

    /** The dashboard's pages; it keeps their instances, so getItem gives the page shown. */
    inner class DashboardPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
        // Each page is made once, here, and createFragment hands out these same instances, so
        // getItem reaches the fragment the pager was given.
        private val fragments = ArrayList<Fragment>()

        init {
            for (i in 0 until PAGE_COUNT) fragments.add(createPage(i))
        }

        fun getItem(position: Int): Fragment = fragments[position]

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]
    }

    /**
     * After a login or a change of the parental setting (AppConst.needToCheckAdultBlockStatus) the
     * locked categories are worked out again: the playlist's adult categories while its blocking
     * is on (password status "true", as before a PIN is saved), none while it is off.
     */
    override fun onResume() {
        super.onResume()
        // The flag is cleared first, so a later resume does not redo the work.
        if (!AppConst.needToCheckAdultBlockStatus) return
        AppConst.needToCheckAdultBlockStatus = false
        val username = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        lifecycleScope.launch {
            // The status starts as "true", so unless findSavedUsername changes it, the adult
            // categories are locked.
            val passwordStatus = Ref.ObjectRef<String>().apply { element = "true" }
            findSavedUsername(username, Ref.ObjectRef<String>().apply { element = "" }, passwordStatus)
            // The list is emptied before it is refilled, so with blocking off no category stays
            // locked.
            AppConst.adultCategoryIDList.clear()
            if (passwordStatus.element == "true") liveStreamDBHandlerActivity?.getAdultCategoryIDs()
                ?.forEach { AppConst.adultCategoryIDList.add(AdultCategoryModel().apply { categoryID = it }) }
        }
    }

    // Parental PIN
    /**
     * Before a locked item opens: without a saved PIN of the playlist's user the first-time setup
     * comes first (Back cannot close it) and then [askPin]; with adult content unblocked in the
     * settings (password status "false") [open] runs at once; otherwise [askPin].
     */
    fun checkParentalPinBeforeOpening(open: () -> Unit, askPin: () -> Unit) {
        val username = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        lifecycleScope.launch {
            val usernameDB = Ref.ObjectRef<String>().apply { element = "" }
            // The status starts as true, so the setup dialog comes only when checkSavedPasswords
            // reports false.
            val parentalPasswordSkipStatus = Ref.BooleanRef().apply { element = true }
            withContext(Dispatchers.IO) { checkSavedPasswords(username, usernameDB, parentalPasswordSkipStatus) }
            if (!parentalPasswordSkipStatus.element) {
                showFirstTimeParentalCodeSetupDialog(askPin)
                return@launch
            }
            val passwordStatus = Ref.ObjectRef<String>().apply { element = "true" }
            withContext(Dispatchers.IO) { findSavedUsername(username, usernameDB, passwordStatus) }
            // Any status but "false" asks for the PIN.
            if (passwordStatus.element == "false") open() else askPin()
        }
    }

    private fun showFirstTimeParentalCodeSetupDialog(onPinSaved: () -> Unit) {
        val dialog = CustomDialogSetupParentalPin(this, liveStreamDBHandlerActivity,
            object : FirstTimeParentalCodeSetupDialogCallback {
                override fun onParentalCodeSetupSuccess() = onPinSaved()
                // Cancelling the setup opens nothing.
                override fun onParentalCodeSetupCancel() {}
            })
        dialog.setOnKeyListener(ParentalCodeFirstTimeKeyListener())
        dialog.show()
    }
    // Refresh all content
    inner class CustomDialogRefreshAllContent(private val activity: Activity) : Dialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_exit_app)
            findViewById<TextView>(R.id.container_top).setText(R.string.refresh_all_content)
            findViewById<TextView>(R.id.title_exit_app).setText(R.string.refresh_all_content_message)
            findViewById<TextView>(R.id.tv_positive_button).setText(R.string.yes)
            findViewById<TextView>(R.id.tv_negative_button).setText(R.string.no)
            val btnYes = findViewById<View>(R.id.btn_exit)
            btnYes.setOnClickListener {
                // The dialog is dismissed before the activity finishes, so the dialog does not
                // outlive it.
                dismiss()
                // the import fills the poster lists anew, as at login
                AppConst.homeFragmentPosterList.clear()
                AppConst.moviesFragmentPosterList.clear()
                AppConst.seriesFragmentPosterList.clear()
                activity.startActivity(Intent(activity, ImportDataActivity::class.java))
                // The dashboard closes here; the import opens a new one when it is done.
                activity.finish()
            }
            findViewById<View>(R.id.btn_cancel).setOnClickListener { dismiss() }
            btnYes.requestFocus()
        }
    }

    companion object {
        const val PAGE_HOME = 0
        const val PAGE_MOVIES = 1
        const val PAGE_SERIES = 2
        const val PAGE_SEARCH = 3
        const val PAGE_COUNT = 4
        private const val PROFILE_TAG = "profile_fragment"
    }

    // Search

    /**
     * Keys reach the profile overlay first while it is shown (with the focused view; its answer
     * decides); the search page has its keys in dispatchKeyEvent.
     */
    override fun onKeyDown(keyCode: Int, event: android.view.KeyEvent?): Boolean {
        val profile = supportFragmentManager.findFragmentByTag(PROFILE_TAG) as? com.k4.k4protv.fragment.ProfileFragment
        // While the overlay shows, its answer is returned as it is and super.onKeyDown is not
        // called.
        if (profile != null && binding?.profileContainer?.visibility == View.VISIBLE) return profile.onKeyDown(keyCode, event, window.currentFocus)
        return super.onKeyDown(keyCode, event)
    }

    private var speechRecognizer: android.speech.SpeechRecognizer? = null

    /**
     * Voice search from the orb: where the device offers speech recognition, listens once and
     * puts what it heard into [editText] (whose watcher searches it); the orb is selected while it
     * listens. Elsewhere the orb does nothing.
     */
    fun initializeSpeechRecognizer(editText: android.widget.EditText, searchOrb: com.k4.k4protv.utils.SpeechOrbViewCustom) {
        // Where recognition is not offered, the orb stays unselected and nothing happens.
        if (!android.speech.SpeechRecognizer.isRecognitionAvailable(this)) return
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            // Without the microphone permission, this press only asks for it; listening needs a
            // later press.
            androidx.core.app.ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.RECORD_AUDIO), 0)
            return
        }
        // A recognizer that is still listening is released before a new one starts.
        speechRecognizer?.destroy()
        val recognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(this)
        speechRecognizer = recognizer
        recognizer.setRecognitionListener(object : android.speech.RecognitionListener {
            override fun onResults(results: Bundle?) {
                done()
                // The first entry is the recognizer's best match.
                val heard = results?.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
                if (!heard.isNullOrEmpty()) {
                    editText.setText(heard)
                    // This puts the cursor after the heard text.
                    editText.setSelection(heard.length)
                }
            }

            override fun onError(error: Int) = done()

            private fun done() {
                searchOrb.isSelected = false
                recognizer.destroy()
                // The field is cleared only when no newer recognizer has replaced this one.
                if (speechRecognizer === recognizer) speechRecognizer = null
            }

            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        searchOrb.isSelected = true
        recognizer.startListening(
            android.content.Intent(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE_MODEL, android.speech.RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        )
    }
}
