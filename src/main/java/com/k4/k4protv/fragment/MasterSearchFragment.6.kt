package com.k4.k4protv.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

class MasterSearchFragment : Fragment()  {

    private lateinit var handlerSearch: Handler

    private var fadeIn: Animation? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var binding: FragmentMasterSearchBinding?=null

    var screenNumber: Int =1
        private set
    private lateinit var currentAppType: String
    private var contextt: Context? =null
    private val constraintSetHeadertitles = ConstraintSet()

    
    private val constraintSetSearchedResults = ConstraintSet()

    var layoutManagerSearchedRecords : RecyclerView.LayoutManager ?= null
        private set
    private lateinit var currentlySelectedTab: String

    private var interruptSearch: Boolean = false

    /***********
     * this fun is to load details related to recent watches
     ******************/
    fun loadDescriptionInSideBox(
        name: String,
        desc: String,
        startTimeString: String,
        stopTimeString: String,
        progress: Int
    ) {

        // Each field is only made visible when it has text; empty values leave the view's previous
        // visibility and text unchanged.
        if(name.isNotEmpty()) {
            binding?.tvProgramNameRightSide?.visibility = View.VISIBLE
            binding?.tvProgramNameRightSide?.text = name
        }

        if(startTimeString.isNotEmpty()){
            binding?.tvProgramStartDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStartDateRight?.text = startTimeString
        }

        if(stopTimeString.isNotEmpty()){
            binding?.tvProgramStopDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStopDateRight?.text = stopTimeString
        }

        if(desc.isNotEmpty()){
            binding?.tvDescription?.visibility = View.VISIBLE
            binding?.tvDescription?.text = desc
        }

        // A progress of zero hides the bar and resets it, so a stale value never shows for an item
        // without progress.
        if(progress !=0){
            binding?.pbRecentWatch?.progress = progress
            binding?.pbRecentWatch?.visibility = View.VISIBLE
        } else {
            binding?.pbRecentWatch?.progress = 0
            binding?.pbRecentWatch?.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt=context
        }catch (ignored:Exception){}
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding= FragmentMasterSearchBinding.inflate(inflater, container, false)

        try {
            // Falls back to the fragment's context when onAttach did not store one; the later
            // contextt!! depends on this.
            if (contextt ==null){
                context?.let {
                    contextt = it
                }
            }
        }catch (ignored:Exception){}
        // Captures the inflated header constraints so they can be reapplied later; must run after
        // the binding is inflated.
        constraintSetHeadertitles.clone(binding?.layout2)
        // Constraints for the searched-results arrangement come from a second layout file rather
        // than from the inflated view.
        constraintSetSearchedResults.load(
            activity,
            R.layout.fragment_master_search_2
        )

        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)

        // In right-to-left locales, focus moving left from the search field stays on it; otherwise
        // left goes to the search orb, and right on the field and left on the orb stay in place.
        if(Common.isSelectedLocaleRTL(contextt)){
            binding?.etSearch?.nextFocusLeftId = binding?.etSearch?.id!!

        }else{
            binding?.etSearch?.nextFocusLeftId = binding?.searchOrb?.id!!
            binding?.etSearch?.nextFocusRightId = binding?.etSearch?.id!!
            binding?.searchOrb?.nextFocusLeftId = binding?.searchOrb?.id!!
        }

        loginSharedPreferences = contextt?.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE, 0
        )
        // Defaults to AppConst.TYPE_API when no app type is stored.
        currentAppType = Common.getCurrentAPPType(contextt!!) ?: AppConst.TYPE_API


        binding?.searchOrb?.nextFocusUpId = R.id.tab_search


        setLiveRecyclerviewInitialProperties()
        setMoviesRecyclerviewInitialProperties()
        setSeriesRecyclerviewInitialProperties()
        setProgramChannelsRecyclerviewInitialProperties()
        setProgramsRecyclerViewInitialProperties()

        val onAccountFocusChangeListener = OnFocusChangeAccountListener()
        binding?.searchOrb?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.etSearch?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbLive?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbMovies?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbSeries?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbPrograms?.onFocusChangeListener = onAccountFocusChangeListener


        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                try {
                    // Any edit resets the selected tab, so the tab choice does not carry over to
                    // the results of a new query.
                    currentlySelectedTab = ""
                    // A non-empty query hides the tabs and results, shows the shimmer, and drops
                    // any pending or running search before scheduling a new one, so only the last
                    // keystroke's text is searched.
                    if (p0?.length!! > 0) {
                        try {
                            showShimmer()
                            hideAllRecycleviews()
                            getBinding()?.containerTabs?.visibility = View.GONE
                            cancelJobIfRunningAlready()
                            // Clearing every queued callback on this handler also removes the
                            // previously posted search, which is what makes the 500 ms delay act
                            // as a debounce.
                            handlerSearch.removeCallbacksAndMessages(null)
                        }catch (ignored: Exception){ }
                        // debounce: search only after typing pauses for 500 ms
                        handlerSearch.postDelayed( { getSearchRecordsFromDB(p0.toString()) }, 500)
                    } else {
                        // Emptying the field marks the search as interrupted and clears the
                        // results instead of scheduling a lookup.
                        interruptSearch = true
                        clearMasterSearchResults(true)
                    }
                } catch (ignored: Exception){ }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        setupClickListeners()
        return binding?.root
    }
}
