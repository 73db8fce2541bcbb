/*
 * Shows every movie or series of one category in a D-pad driven grid with an animated search bar,
 * for remote-control navigation. onCreate reads the category extras, sets up Firebase and the two
 * favorite listeners, then picks fetchMovies or fetchSeries by the stream type. Each fetch loads
 * items off the main thread and hands them to one AllMoviesAdapter, which the search watcher, the
 * favorite listeners and onResume all share. onStart attaches the favorite listeners under the
 * favorites path of rootNode and onStop detaches them, so favorites only update while the screen
 * is visible. Search opens and closes by swapping two ConstraintSets on the same layout, and
 * screenNumber together with currentlyFocusedIndex decides what the back key and D-pad up do.
 */
package com.k4.k4protv.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.R
import com.k4.k4protv.adapter.AllMoviesAdapter
import com.k4.k4protv.databinding.ActivityViewAllVodactivity1Binding
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ViewAllVODActivity : BaseActivity() {
    /**
     * Index of the grid item that has focus, written through setCurrentlyFocusedItemIndex;
     * backKeyPressed compares it with 30 and onKeyDown compares it with 6.
     */
    var currentlyFocusedIndex = 0
    /**
     * Set from the category_id extra; stays null when the extra is missing.
     */
    internal var currentlySelectedCategoryID: String? = null
    private var currentlySelectedCategoryName: String? = null
    internal var streamType: String? = null
    /**
     * Kept as the string "true" or "false" rather than a Boolean and passed to the adapter as is;
     * a null is_adult extra falls back to "false".
     */
    private var isAdultContentCategory: String =
        "false"

    /**
     * Created once in onCreate, then attached in onStart and detached in onStop; the same instance
     * must be used for both so removeEventListener matches the registration.
     */
    var movieFavoriteValueEventListener: ValueEventListener? = null
    var seriesFavoriteValueEventListener: ValueEventListener? = null

    /**
     * One adapter serves both content types; it is null until a fetch returns a non-empty list,
     * which is why every use goes through ?.
     */
    internal var allMoviesAdapter: AllMoviesAdapter? = null

    /**
     * Null if Firebase setup in onCreate threw, in which case every listener add or remove below
     * is skipped by the ?. chain.
     */
    private var firebaseDBReference: DatabaseReference? = null
    /**
     * Key of the node that prefixes the favorites paths; computed once in onCreate and also handed
     * to the adapter.
     */
    private var rootNode =
        ""
    /**
     * Time in milliseconds of the last key press that got through the throttle in onKeyDown.
     */
    private var DPADLastPressTimeVOD : Long = 0
    /**
     * Minimum gap in milliseconds between two handled key presses.
     */
    private val DpadPauseTime = 300
    /**
     * 0 while the grid shows without the search bar and 1 after the search icon is clicked; each
     * open adds one and each close subtracts one.
     */
    var screenNumber = 0

    /**
     * Set first thing in onCreate; the rest of the class reads it through ?. and uses !! only
     * where an animator needs a non-null target.
     */
    internal var binding: ActivityViewAllVodactivity1Binding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = ActivityViewAllVodactivity1Binding.inflate(layoutInflater)
        setContentView(binding!!.root)
        // Captures the opening layout as constraintSetDefault and the search-open layout from the
        // second layout file as constraintSet2; both must be cloned here before either click
        // listener can apply them.
        constraintSetDefault.clone(binding?.layout2)
        constraintSet2.clone(this, R.layout.activity_view_all_vodactivity_2)

        //Get the intent extras
        if (intent != null) {
            if (intent.hasExtra("category_id")) {
                currentlySelectedCategoryID =
                    intent.getStringExtra("category_id")
            }

            if (intent.hasExtra("category_name")) {
                currentlySelectedCategoryName =
                    intent.getStringExtra("category_name")
            }

            if (intent.hasExtra("is_adult")) {
                // Keeps "false" when the extra exists but holds null.
                isAdultContentCategory =
                    intent.getStringExtra("is_adult") ?: "false"
            }

            if (intent.hasExtra("type")) {
                streamType = intent.getStringExtra("type")
            }
        }

        //Initialize the Firebase variables
        try {
            // If getInstance or the root-node helper throws, the exception is swallowed and
            // loading goes on, with firebaseDBReference or rootNode keeping its initial value.
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(
                this,
                AppConst.useMD5forFirebaseEncryption
            )
        } catch (ignored: Exception) {
        }

        binding?.tvTitle?.text = currentlySelectedCategoryName

        // Both listeners are built here, even though only one content type is shown, because
        // onStart runs after onCreate and registers both with !!.
        initializeMovieFavoriteValueEventListener()
        initializeSeriesFavoriteValueEventListener()
        setRecyclerviewInitialProperties()
        // Any type other than exactly "movie", including a missing extra, loads series.
        if (streamType == "movie") {
            fetchMovies()
        }else{
            fetchSeries()
        }

        handleBackPress()
        setContentSearch()
        setupFocusListeners()
        setupClickListeners()


    }

    /**
     * Wires the two buttons that open and close search; they mirror each other, and screenNumber
     * must stay in step with whichever ConstraintSet is applied.
     */
    private fun setupClickListeners() {
        binding?.containerSearchIcon?.setOnClickListener(View.OnClickListener {
            // The layout callback is set before the new constraints are applied; constraintSet2
            // then moves the views into their search-open positions.
            Common.animationCompleteCallback(binding?.layout2)
            constraintSet2.applyTo(binding?.layout2)
            binding?.etSearch?.visibility = View.VISIBLE

            // The icon fade-out, the search field fade-in and the close button fade-in run
            // together over 700 ms.
            val fadeOutSearchIcon =
                ObjectAnimator.ofFloat(binding?.containerSearchIcon!!, "alpha", 1f, 0f)
            val fadeInSearch = ObjectAnimator.ofFloat(binding?.etSearch!!, "alpha", 0f, 1f)
            val fadeInCloseSearch =
                ObjectAnimator.ofFloat(binding?.containerCloseSearch!!, "alpha", 0f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(fadeInSearch, fadeOutSearchIcon, fadeInCloseSearch)
            animatorSet.duration = 700
            animatorSet.start()

            // The icon is taken out of the layout and out of focus, so D-pad navigation can only
            // reach the search field and the close button.
            binding?.containerSearchIcon?.visibility = View.GONE

            binding?.containerSearchIcon?.isFocusable = false
            binding?.etSearch?.isFocusable = true
            binding?.containerCloseSearch?.isFocusable = true
            // Marks search as open; onKeyDown only jumps from the first grid items to the search
            // field while this is 1.
            screenNumber++

            //Handle the focus order for RTL locales
            if (Common.isSelectedLocaleRTL(this@ViewAllVODActivity)) {
                binding?.etSearch?.nextFocusLeftId = R.id.container_close_search
                binding?.etSearch?.nextFocusRightId = R.id.et_search
                binding?.containerCloseSearch?.nextFocusLeftId = R.id.container_close_search
                binding?.containerCloseSearch?.nextFocusRightId = R.id.et_search
            } else {
                binding?.etSearch?.nextFocusRightId = R.id.container_close_search
                binding?.etSearch?.nextFocusLeftId = R.id.et_search
                binding?.containerCloseSearch?.nextFocusRightId = R.id.container_close_search
                binding?.containerCloseSearch?.nextFocusLeftId = R.id.et_search
            }
            // Pressing up from the grid now lands on the search field instead of the hidden icon.
            binding?.rvSearchedRecords?.nextFocusUpId = R.id.et_search
            binding?.etSearch?.requestFocus()
        })

        binding?.containerCloseSearch?.setOnClickListener(View.OnClickListener {
            // Clearing the field sends the watcher an empty string, so its empty-text branch runs
            // along with the explicit loadAllContent below.
            binding?.etSearch?.setText("")
            Common.animationCompleteCallback(binding?.layout2)
            // Returns the layout to the constraints captured in onCreate.
            constraintSetDefault.applyTo(binding?.layout2)
            // The hidden search controls lose focusability so the D-pad cannot land on them.
            binding?.etSearch?.isFocusable = false
            binding?.containerCloseSearch?.isFocusable = false
            binding?.containerSearchIcon?.visibility = View.VISIBLE
            binding?.containerSearchIcon?.isFocusable = true

            val fadeInSearchIcon =
                ObjectAnimator.ofFloat(binding?.containerSearchIcon!!, "alpha", 0f, 1f)
            fadeInSearchIcon.duration = 700
            fadeInSearchIcon.start()
            // Back to 0, matching the closed search bar.
            screenNumber--
            allMoviesAdapter?.loadAllContent()
            // Up from the grid goes to the search icon again, and focus returns to the grid.
            binding?.rvSearchedRecords?.nextFocusUpId = R.id.container_search_icon
            binding?.rvSearchedRecords?.requestFocus()
        })
    }

    /**
     * The three search controls each get their own instance of the inner listener class, which
     * keeps no state of its own.
     */
    private fun setupFocusListeners() {
        binding?.etSearch?.onFocusChangeListener =
            OnFocusChangeAccountListener()
        binding?.containerSearchIcon?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.containerCloseSearch?.onFocusChangeListener = OnFocusChangeAccountListener()
    }

    /**
     * Filters as the user types: a non-empty query goes to the adapter's filter, and an empty one
     * restores the full list and makes the grid visible again. Before a fetch creates the adapter
     * nothing happens, and any exception from filtering is swallowed.
     */
    private fun setContentSearch() {
        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
                try {
                    if (s.isNotEmpty()) {
                        if (allMoviesAdapter != null) {
                            allMoviesAdapter?.filter?.filter(s.toString())
                        }
                    } else {
                        if (allMoviesAdapter != null) {
                            binding?.rvSearchedRecords?.visibility = View.VISIBLE
                            allMoviesAdapter?.loadAllContent()
                        }
                    }
                } catch (ignored: Exception) {
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    private fun handleBackPress() {
        // The AndroidX callback, which is always enabled, so back never falls through to the
        // default finish. It is used on every version: Android 13 and later call a platform
        // OnBackInvokedCallback only for an app that opts in to predictive back in its manifest.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backKeyPressed()
                }
            })
    }

    /**
     * Setter for currentlyFocusedIndex; the value only affects back and D-pad up handling.
     */
    fun setCurrentlyFocusedItemIndex(index: Int) {
        currentlyFocusedIndex = index
    }

    /**
     * Back from deep in the grid scrolls the selection to the first item instead of leaving; for
     * example, index 45 jumps to 0. A later back finishes the activity only once the focused index
     * has been reported below 30.
     */
    private fun backKeyPressed() {
        // move back to the first item if the focus index is 30 or higher, otherwise exit from the activity
        if (currentlyFocusedIndex >= 30) {
            binding?.rvSearchedRecords?.setSelectedPosition(0)
        } else {
            finish()
        }
    }

    private fun setRecyclerviewInitialProperties() {
        //Initialization for the smooth scrolling
        val linearInterpolator = LinearInterpolator()
        // Returning UNDEFINED_DURATION lets RecyclerView work out the scroll duration from the
        // distance, while the linear interpolator keeps the motion at constant speed instead of
        // easing.
        binding?.rvSearchedRecords?.setSmoothScrollBehavior(
            object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                    return linearInterpolator
                }
            }
        )

        //Improves performance as it is knows that size will not change with addition of new contents
        binding?.rvSearchedRecords?.setHasFixedSize(true)

        //Set the focus properties
        binding?.rvSearchedRecords?.setFocusOutAllowed(true, false)
        // Focus may leave the grid past its first edge but not past its last, both along the
        // scroll axis and across it.
        binding?.rvSearchedRecords?.setFocusOutSideAllowed(true, false)

        //React to the scroll events
        binding?.rvSearchedRecords?.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    /**
     * Highlights the search controls on focus. The search field fades out the poster color view,
     * and the two icon containers grow and turn white; on focus loss the containers shrink back to
     * 1 and take their theme colors again.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                //If search Edit text get focus, poster color scheme will fade out
                if (view.id == R.id.et_search) {
                    // Fades only from full opacity, so focusing the field again does not restart
                    // the fade; the end callback pins alpha to 0 even if the animation is
                    // cancelled.
                    if (binding?.posterBGColorPalleteView?.getAlpha() == 1f) {
                        val fadingAnim =
                            ObjectAnimator.ofFloat(binding?.posterBGColorPalleteView, "alpha", 1f, 0f)
                        fadingAnim.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                binding?.posterBGColorPalleteView?.alpha = 0f
                            }
                        })
                        fadingAnim.duration = 1000
                        fadingAnim.start()
                    }
                } else {
                    // The search icon scales to 1.2 and the close button to 1.1; any other view
                    // returns without animating.
                    val scaleValue: Float

                    if (view.id == R.id.container_search_icon) {

                        scaleValue = 1.2f

                        binding?.searchIcon?.setColorFilter(
                            ResourcesCompat.getColor(
                                this@ViewAllVODActivity.resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else if (view.id == R.id.container_close_search) {

                        scaleValue = 1.1f

                        binding?.iconCloseSearch?.setColorFilter(
                            ResourcesCompat.getColor(
                                this@ViewAllVODActivity.resources,
                                R.color.white,
                                null
                            ), PorterDuff.Mode.SRC_IN
                        )
                    } else {
                        return
                    }

                    performScaleXAnimation(scaleValue, view)
                    performScaleYAnimation(scaleValue, view)
                }
            } else {
                // Only the two icon containers are restored; the search field losing focus returns
                // early and leaves the poster color view faded.
                if (view.id == R.id.container_search_icon) {

                    val iconColor = Common.getColorAccordingToTheme(
                        this@ViewAllVODActivity,
                        R.attr.md_ref_palette_primary50
                    )

                    binding?.searchIcon?.setColorFilter(iconColor)
                } else if (view.id == R.id.container_close_search) {

                    val clearIconColor = Common.getColorAccordingToTheme(
                        this@ViewAllVODActivity,
                        R.attr.blackAndWhiteText
                    )

                    binding?.iconCloseSearch?.setColorFilter(clearIconColor)
                } else {
                    return
                }
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
            }
        }

        /**
         * A single-value ofFloat animates from the view's current scale, so a focus change during
         * an earlier animation continues from where that animation stopped.
         */
        private fun performScaleXAnimation(scale: Float, view: View) {
            val scaleAnimation = ObjectAnimator.ofFloat(view, "scaleX", scale)
            scaleAnimation.duration = 300
            scaleAnimation.start()
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            val scaleAnimation = ObjectAnimator.ofFloat(view, "scaleY", scale)
            scaleAnimation.duration = 300
            scaleAnimation.start()
        }
    }

    fun showNoContentFound() {
        binding?.noContentFound?.visibility = View.VISIBLE
    }

    fun hideNoContentFound() {
        binding?.noContentFound?.visibility = View.GONE
    }

    /**
     * Turns a favorites snapshot into an ordered id list and passes it to applyFavorites on the
     * main thread. Children whose value is a Long count as ordered; the others are collected in
     * snapshot order without duplicates. The ordered keys are appended by ascending value, then
     * the whole list is reversed. Example: a="x", b=5, c=2 gives [a], then [a, c, b], then [b, c,
     * a], so the highest value comes first and unordered keys drop to the end. With no Long
     * children nothing is reversed.
     */
    private fun initializeMovieFavoriteValueEventListener() {
        if (movieFavoriteValueEventListener == null) {
            movieFavoriteValueEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        if (dataSnapshot.exists()) {
                            val allMoviesInFavorite = ArrayList<String?>()
                            val moviesHavingOrderFields = HashMap<String?, Long>()

                            for (child in dataSnapshot.children) {
                                if (child.value != null && child.value is Long) {
                                    moviesHavingOrderFields[child.key] = child.value as Long
                                } else {
                                    if (!allMoviesInFavorite.contains(child.key)) {
                                        allMoviesInFavorite.add(child.key)
                                    }
                                }
                            }
                            if (moviesHavingOrderFields.isNotEmpty()) {
                                for (sortedTest in moviesHavingOrderFields.toList().sortedBy { it.second }
                                    .toMap()) {
                                    allMoviesInFavorite.add(sortedTest.key)
                                }
                                allMoviesInFavorite.reverse()
                            }

                            // Launched on lifecycleScope, so the call is dropped if the activity
                            // is destroyed before it runs.
                            lifecycleScope.launch(Dispatchers.Main) {
                                applyFavorites(
                                    this@ViewAllVODActivity,
                                    allMoviesInFavorite, "movie",
                                )
                            }
                        } else {
                            // With no favorites node the list is emptied and redrawn so items
                            // fall back to their non-favorite state.
                            AppConst.movieFavouritesList.clear()
                            allMoviesAdapter?.notifyDataSetChanged()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // Database errors are ignored, leaving the last applied favorites in place.
                override fun onCancelled(databaseError: DatabaseError) {
                }
            }
        }
    }

    /**
     * Same parsing as the movie listener, applied to series favorites; when the node is absent it
     * clears seriesFavouritesList and redraws the same shared adapter.
     */
    private fun initializeSeriesFavoriteValueEventListener() {
        if (seriesFavoriteValueEventListener == null) {
            seriesFavoriteValueEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    try {
                        if (dataSnapshot.exists()) {
                            val allSeriesInFavorite = ArrayList<String?>()
                            val seriesHavingOrderFields = HashMap<String?, Long>()

                            for (child in dataSnapshot.children) {
                                if (child.value != null && child.value is Long) {
                                    seriesHavingOrderFields[child.key] = child.value as Long
                                } else {
                                    if (!allSeriesInFavorite.contains(child.key)) {
                                        allSeriesInFavorite.add(child.key)
                                    }
                                }
                            }
                            if (seriesHavingOrderFields.isNotEmpty()) {
                                for (sortedTest in seriesHavingOrderFields.toList().sortedBy { it.second }
                                    .toMap()) {
                                    allSeriesInFavorite.add(sortedTest.key)
                                }
                                allSeriesInFavorite.reverse()
                            }

                            lifecycleScope.launch(Dispatchers.Main) {
                                applyFavorites(
                                    this@ViewAllVODActivity,
                                    allSeriesInFavorite, "series",
                                )
                            }
                        } else {
                            AppConst.seriesFavouritesList.clear()
                            allMoviesAdapter?.notifyDataSetChanged()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }
            }
        }
    }
    /**
     * Shows the shimmer and hides the search field, loads movies on the IO dispatcher, then on the
     * main thread builds a new adapter and fades the grid in. If the list comes back empty, the
     * shimmer keeps running and no adapter is set, so typing in search does nothing. Calling this
     * again replaces allMoviesAdapter.
     */
    internal fun fetchMovies() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.etSearch?.visibility = View.GONE
            binding?.shimmerLayout?.visibility = View.VISIBLE
            binding?.shimmerLayout?.startShimmer()

            // Assigned inside withContext; the main-thread code below reads it only after the IO
            // block has returned.
            var allMovies = ArrayList<Any>()
            val allPreOrderedMovies = ArrayList<String>()

            withContext(Dispatchers.IO) {
                allMovies = loadMovies(
                    this@ViewAllVODActivity,
                )
            }

            if (allMovies.isNotEmpty()) {
                binding?.shimmerLayout?.stopShimmer()
                binding?.shimmerLayout?.visibility = View.GONE

                // The empty pre-ordered list, the shared database handler, the Firebase reference
                // and rootNode are all handed to the adapter together with the "movie" type.
                allMoviesAdapter = AllMoviesAdapter(
                    this@ViewAllVODActivity,
                    allMovies,
                    allPreOrderedMovies,
                    Common.liveStreamDBHandler,
                    isAdultContentCategory,
                    binding?.posterBGColorPalleteView,
                    firebaseDBReference,
                    rootNode,
                    "movie",
                    lifecycleScope
                )

                binding?.rvSearchedRecords?.setAdapter(allMoviesAdapter)


                //Add the fading effect to the recycler view----------------
                binding?.rvSearchedRecords?.visibility = View.VISIBLE
                // The grid fades from transparent to opaque over one second.
                val fadeInRecords = ObjectAnimator.ofFloat(
                    binding?.rvSearchedRecords!!,
                    "alpha",
                    0.0f,
                    1.0f
                )
                fadeInRecords.duration = 1000
                fadeInRecords.start()
                //----------------------------------------------------------

                binding?.rvSearchedRecords?.requestFocus()
                // Made focusable here, once the grid holds content.
                binding?.containerSearchIcon?.isFocusable = true
            }
        }
    }

    /**
     * Series counterpart of fetchMovies: same shimmer, IO load and fade-in, with "series" as the
     * type given to the adapter.
     */
    internal fun fetchSeries() {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.etSearch?.visibility = View.GONE
            binding?.shimmerLayout?.visibility = View.VISIBLE
            binding?.shimmerLayout?.startShimmer()

            val allPreOrderedSeries = ArrayList<String>()
            var allSeries = ArrayList<Any>()

            withContext(Dispatchers.IO) {
                allSeries = loadSeries(
                    this@ViewAllVODActivity,
                )
            }

            if (allSeries.isNotEmpty()) {
                binding?.shimmerLayout?.stopShimmer()
                binding?.shimmerLayout?.visibility = View.GONE

                allMoviesAdapter = AllMoviesAdapter(
                    this@ViewAllVODActivity,
                    allPreOrderedSeries,
                    allSeries,
                    Common.liveStreamDBHandler,
                    isAdultContentCategory,
                    binding?.posterBGColorPalleteView,
                    firebaseDBReference,
                    rootNode,
                    "series",
                    lifecycleScope
                )

                binding?.rvSearchedRecords?.setAdapter(allMoviesAdapter)


                //Add the fading effect to the recycler view----------------
                binding?.rvSearchedRecords?.visibility = View.VISIBLE
                val fadeInRecords = ObjectAnimator.ofFloat(
                    binding?.rvSearchedRecords!!,
                    "alpha",
                    0.0f,
                    1.0f
                )
                fadeInRecords.duration = 1000
                fadeInRecords.start()
                //----------------------------------------------------------


                binding?.rvSearchedRecords?.requestFocus()
                binding?.containerSearchIcon?.isFocusable = true
            }
        }
    }

    /**
     * Removes each listener before adding it, so a listener is never registered twice on the same
     * path. Firebase then delivers the current favorites right away and again on every change.
     * Each step has its own try, so a failure on one path does not stop the others.
     */
    public override fun onStart() {
        super.onStart()
        //Delete the ValueEvent listener
        try {
            if (movieFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)
                    ?.removeEventListener(movieFavoriteValueEventListener!!)
            }
        } catch (ignored: Exception) {
        }
        //Add the valueEventlistener
        try {
            // The !! relies on onCreate having created the listener; any exception is swallowed
            // like the others.
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_MOVIES)
                ?.addValueEventListener(movieFavoriteValueEventListener!!)
        } catch (ignored: Exception) {
        }

        //Delete the ValueEvent listener
        try {
            if (seriesFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.removeEventListener(seriesFavoriteValueEventListener!!)
            }
        } catch (ignored: Exception) {
        }
        //Add the valueEventlistener
        try {
            firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)
                ?.addValueEventListener(seriesFavoriteValueEventListener!!)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Detaches both listeners so favorite updates stop while the activity is not visible; together
     * with onStart this keeps one registration per visible period.
     */
    public override fun onStop() {
        super.onStop()
        //Delete the ValueEvent listener
        try {
            if (movieFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_MOVIES)
                    ?.removeEventListener(movieFavoriteValueEventListener!!)
            }
        } catch (ignored: Exception) {
        }

        //Delete the ValueEvent listener
        try {
            if (seriesFavoriteValueEventListener != null) {
                firebaseDBReference?.child(rootNode)
                    ?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.removeEventListener(seriesFavoriteValueEventListener!!)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * The favorite flags are global strings; both are reset before the adapter refresh, so a
     * change is handled once even if the refresh throws.
     */
    override fun onResume() {
        super.onResume()

        try {
            //Check if there is any changes in the favorites status of a movie/series while,
            //the popup was in the screen
            if (AppConst.shouldCheckFavoriteStatusOfMoviesInVODAllActPopUp == "true" || AppConst.shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp == "true"
            ) {
                //Reset the status
                AppConst.shouldCheckFavoriteStatusOfMoviesInVODAllActPopUp = "false"
                AppConst.shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp = "false"

                allMoviesAdapter?.updateFavoriteStatusInPopUpWindow()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Throttles key presses: any key within 300 ms of the last handled one is consumed and
     * ignored. For example, presses at 1000 and 1200 ms keep only the first, while one at 1350 ms
     * passes. The timestamp updates only for presses that pass, and the throttle covers every key
     * that reaches onKeyDown, not just the D-pad.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
            return true
        }
        DPADLastPressTimeVOD = System.currentTimeMillis()

        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val focusedView = this.currentFocus
            if (focusedView != null) {
                // The jump happens only when search is open and the focused index is 0 to 5; up
                // then moves to the search field and the event is consumed.
                if (focusedView.id == R.id.rl_outer) {
                    //If an item in the first rows of the search records is focused,
                    //move the focus to the search field
                    if ((screenNumber == 1) && (currentlyFocusedIndex < 6)
                    ) {
                        binding?.etSearch?.requestFocus()
                        return true
                    }
                }
            }
        }
        // Every other case, including up from other views, goes to the default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Both sets are created with the activity, before onCreate runs; onCreate fills them and the
     * click listeners apply them.
     */
    private val constraintSetDefault = ConstraintSet()
    private val constraintSet2 = ConstraintSet()
}
