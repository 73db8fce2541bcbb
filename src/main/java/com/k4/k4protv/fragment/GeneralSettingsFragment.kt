/*
 * Builds the general settings list. When the view is created it reads current values from the
 * hosting SettingsActivity's shared preferences and from the AppConst history lists, and turns
 * each value into display text. It then passes seven SettingsSubOptionsModel rows to
 * GeneralSettingsAdapter and sets up the DpadRecyclerView for remote-control use, covering layout
 * space, alignment, scroll timing and focus containment. Everything depends on binding, which
 * onCreateView assigns before it builds the list, and on the context being a SettingsActivity.
 */
package com.k4.k4protv.fragment

import androidx.lifecycle.viewmodel.CreationExtras

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.k4.k4protv.R
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.adapter.GeneralSettingsAdapter
import com.k4.k4protv.databinding.FragmentGeneralSettingsBinding
import com.k4.k4protv.model.SettingsSubOptionsModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class GeneralSettingsFragment : Fragment() {
    /**
     * Null until onCreateView inflates the layout. Every later view access goes through it with ?.
     * so a call made before inflation does nothing instead of throwing.
     */
    var binding: FragmentGeneralSettingsBinding? = null
    var generalSettingsAdapter: GeneralSettingsAdapter? = null

    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // Inflation must come before the setup call. If the order were reversed, every binding?.
        // call inside setup would be skipped and the list would stay empty.
        this.binding = FragmentGeneralSettingsBinding.inflate(inflater, group, false)
        setupGeneralSettingsRecyclerview()
        return binding?.root
    }

    /**
     * Asks for focus on the list view itself and lets DpadRecyclerView pick the child that gets
     * it. If binding is null nothing happens, and any exception is swallowed.
     */
    fun requestFocusFirstItem() {
        try {
            binding?.rvGeneralSettings?.requestFocus()
        } catch (e: Exception) {
        }
    }

    fun setupGeneralSettingsRecyclerview() {
        // The cast throws if the fragment is attached to another activity or has no context, so
        // this method only works inside SettingsActivity.
        val settingsActivity = context as SettingsActivity

        val activeSubTitle =
            settingsActivity.sharedPrefs?.getBoolean(
                AppConst.LOGIN_PREF_ACTIVE_SUBTITLES,
                AppConst.defaultActiveSubtitles
            )
        // If sharedPrefs is null, the ?. call yields null and !! throws here. Otherwise true maps
        // to the enabled text and false to the disabled text, and the same pattern repeats for the
        // next two toggles.
        val activeSubTitleString =
            getString(if (activeSubTitle!!) R.string.enabled else R.string.disabled)

        val autoPlayNextEpisode =
            (context as SettingsActivity).sharedPrefs?.getBoolean(
                AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS,
                AppConst.defaultAutoPlayVideos
            )
        val autoPlayNextEpisodeString =
            getString(if (autoPlayNextEpisode!!) R.string.enabled else R.string.disabled)

        val autoClearCache =
            (context as SettingsActivity).sharedPrefs?.getBoolean(
                AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE,
                AppConst.defaultAutoClearCache
            )
        val autoClearCacheString =
            getString(if (autoClearCache!!) R.string.enabled else R.string.disabled)

        // Series entries only count when they are marked for the continue watching list
        val watchingHistorySize =
            AppConst.continueWatchingMoviesSeriesListFromFirebase.filter { item ->
                if (item != null) {
                    // The check compares against the literal string "true", so a null or any other
                    // value also removes a series entry. Non-series entries are always counted,
                    // and null items are dropped.
                    if (item.streamType == "series" && item.showInContinueWatchingList != "true") {
                        return@filter false
                    }
                    return@filter true
                }
                return@filter false
            }.size + AppConst.liveRecentList.size
        var watchingHistoryStringItem: String = getString(R.string.item)
        // Only counts above 1 switch to the plural string. For example, 0 shows "0" plus the
        // singular text, 1 shows "1" plus the singular text, and 3 shows "3" plus the plural text.
        if (watchingHistorySize.compareTo(1) > 0) {
            watchingHistoryStringItem = getString(R.string.items)
        }

        // Falls back to an empty string only when sharedPrefs is null. A missing key returns
        // AppConst.USER_AGENT instead.
        val userAgent =
            (context as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_USER_AGENT,
                AppConst.USER_AGENT
            )
                ?: ""

        val selectedLanguage =
            (context as SettingsActivity).sharedPrefs?.getString(
                AppConst.LOGIN_PREF_SELECTED_LANGUAGE,
                AppConst.DEFAULT_LANGUAGE
            )
                ?: ""

        // The order of these adds is the order of the rows on screen. Each row gets a distinct key
        // string as its third argument and the current value text as its fourth.
        val settingsSubOptionsModels: ArrayList<SettingsSubOptionsModel> = ArrayList()
        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.subtitle_tracks),
                R.drawable.icon_subtitles,
                "fragment_active_subtitle",
                activeSubTitleString
            )
        )

        // Unlike the other rows, this value text is a fixed label and is not read from
        // preferences.
        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.sort_by),
                R.drawable.icon_sorting,
                "fragment_sort",
                getString(R.string.live_channels_movies_series)
            )
        )

        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.autoplay_next_episode),
                R.drawable.icon_autoplay_next_episode,
                "fragment_autoplay_next_episode",
                autoPlayNextEpisodeString
            )
        )
        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.auto_clear_cache),
                R.drawable.icon_auto_clear_cache,
                "fragment_auto_clear_cache",
                autoClearCacheString
            )
        )

        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.watching_history),
                R.drawable.icon_watching_history,
                "fragment_watching_history",
                "${watchingHistorySize} ${watchingHistoryStringItem}"
            )
        )

        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.user_agent),
                R.drawable.icon_user_agent,
                "fragment_user_agent",
                userAgent
            )
        )

        settingsSubOptionsModels.add(
            SettingsSubOptionsModel(
                getString(R.string.mi_language),
                R.drawable.icon_app_language,
                "fragment_language",
                selectedLanguage
            )
        )

        generalSettingsAdapter = GeneralSettingsAdapter(requireContext(), settingsSubOptionsModels)
        // The start space is recomputed on each layout as half the current list width. For
        // example, a 1000 px wide list lays out an extra 500 px before the visible area.
        binding?.rvGeneralSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }

            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvGeneralSettings?.width!! / 2
            }
        })
        val offset =
            Common.convertPixeltoDp(
                0,
                requireContext()
            )
        // A fraction of 0.5f puts the alignment keyline at the middle of the list, measured from
        // the MIN edge plus the offset.
        val alignment =
            com.rubensousa.dpadrecyclerview.ParentAlignment(com.rubensousa.dpadrecyclerview.ParentAlignment.Edge.MIN, offset, 0.5f, true, false)
        binding?.rvGeneralSettings?.setParentAlignment(alignment, true)
        val linearInterpolator = LinearInterpolator()
        // Every smooth scroll takes 200 ms at constant speed, whatever positionsRemaining or
        // totalPositions are. One interpolator instance is shared by all scrolls.
        binding?.rvGeneralSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(positionsRemaining: Int, totalPositions: Int): Int {
                return 200
            }

            override fun configSmoothScrollByInterpolator(positionsRemaining: Int, totalPositions: Int): Interpolator? {
                return linearInterpolator
            }
        })
        binding?.rvGeneralSettings?.setHasFixedSize(true)
        // Pressing the D-pad past either end of the list keeps focus inside it instead of moving
        // it to neighbouring views.
        binding?.rvGeneralSettings?.setFocusOutAllowed(false, false)
        binding?.rvGeneralSettings?.adapter = generalSettingsAdapter
        binding?.rvGeneralSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }

    /**
     * The scale helpers animate from the view's current scale to the given value over 400 ms.
     * onFocusChange is empty, so focus changes do not trigger them.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {

        private fun performScaleXAnimation(scale: Float, view: View) {
            val objectAnimator =
                ObjectAnimator.ofFloat(view, "scaleX", scale)
            objectAnimator.setDuration(400L)
            objectAnimator.start()
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            val objectAnimator =
                ObjectAnimator.ofFloat(view, "scaleY", scale)
            objectAnimator.setDuration(400L)
            objectAnimator.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
        }
    }
}
