package com.k4.k4protv.activity

import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.adapter.SeriesSeasonsAdapter
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Handles D-pad keys on four screens chosen by screenNumber: 0 is the action buttons and 1 to 3
 * are the lower sections. It also gets series callbacks.
 */
class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {

    /**
     * Minimum gap in milliseconds between up and down presses. At 0, a press is only dropped if
     * the clock reads earlier than the last accepted press.
     */
    private val DpadPauseTime = 0
    /**
     * Same gap for left and right presses, kept apart so the two axes can be tuned separately.
     */
    private val DpadPauseTimeLeftRight = 0


    var episodeCover: String = ""







    /**
     * Stays false until all info is loaded. Until then onKeyDown takes every key, Back included,
     * so nothing moves over a half-filled screen.
     */
    private var isAllInfoLoaded : Boolean = false



    /**
     * Which section has focus. 0 means the button row, and only 0 uses the left and right
     * handling.
     */
    var screenNumber = 0



    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (isAllInfoLoaded) {
            // Check for key presses
            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_UP -> {


                    // Up, down, left and right all share DPADLastPressTimeVOD, so a press on one
                    // axis also starts the gap for the other.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {
                        1 -> {
                            screenNo1_dpadUP()

                            return true
                        }

                        2 -> {

                            screenNo2_dpadUP()


                            return true
                        }

                        3 -> {

                            screenNo3_dpadUP()

                            return true
                        }
                    }


                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {


                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    when (screenNumber) {

                        0 -> {


                            screenNo0_dpadDown()


                            return true
                        }

                        1 -> {


                            screenNo1_dpadDown()


                            return true


                        }
                        // Moving down from section 2 needs the cast and crew list. With no adapter
                        // there is nothing to land on, so the key is taken and focus stays put.
                        2 -> {


                            // No adapter on the cast and crew list yet

                            if(binding?.rvCastAndCrew?.adapter == null){
                                return true
                            }

                            screenNo2_dpadDown()


                            return true
                        }
                    }


                }


                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    val common = Common
                    //moving Left
                    if (screenNumber == 0) {

                        // The lists are blocked before the buttons are unblocked and before any
                        // requestFocus below. Otherwise the system could pass horizontal focus
                        // into a list behind the button row.
                        common.blockFocus(binding?.rvCastAndCrew)
                        common.blockFocus(binding?.rvRelatedSeries)
                        common.blockFocus(binding?.rvEpisodes)

                        common.unBlockFocus(binding?.clWatchNow)
                        common.unBlockFocus(binding?.clSeasons)
                        common.unBlockFocus(binding?.clAddToFav)


                        // Each branch moves focus by hand in the order Watch Now, Seasons, Add to
                        // Fav, reversed for RTL. Hidden buttons are skipped in favour of the next
                        // visible one, and true is returned even when nothing moves, so default
                        // focus search never runs.
                        if (currentFocus?.id == R.id.cl_add_to_fav) {

                            if (!common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()

                                } else if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }            }

                            return true
                        }
                        else if (currentFocus?.id == R.id.cl_watch_trailer) {

                            // From the trailer button, left means Add to Fav in RTL and Watch Now
                            // in LTR.
                            if (common.isSelectedLocaleRTL(context)) {
                                if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()


                                }
                            } else {
                                if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()

                                }
                            }
                            return true
                        }
                        else if (currentFocus?.id == R.id.cl_watch_now) {

                            if (common.isSelectedLocaleRTL(context)) {

                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()

                                } else if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }
                            }
                            return true

                        }
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {

                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    val common = Common
                    //moving Right
                    if (screenNumber == 0) {
                        // Same blocking order as for left, so a right press from the button row
                        // can only land on another button.
                        common.blockFocus(binding?.rvCastAndCrew)
                        common.blockFocus(binding?.rvRelatedSeries)
                        common.blockFocus(binding?.rvEpisodes)

                        common.unBlockFocus(binding?.clWatchNow)
                        common.unBlockFocus(binding?.clSeasons)
                        common.unBlockFocus(binding?.clAddToFav)


                        if (currentFocus?.id == R.id.cl_watch_now) {


                            if (!common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()
                                } else if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }

                            }
                            return true

                        } else if (currentFocus?.id == R.id.cl_seasons) {


                            // From Seasons, right in RTL goes back to Watch Now, the mirror of LTR
                            // where it goes on to Add to Fav.
                            if (common.isSelectedLocaleRTL(context)) {
                                if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }
                            } else {
                                if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }

                            }
                            return true


                        } else if (currentFocus?.id == R.id.cl_add_to_fav) {

                            if (common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()
                                } else if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }            }

                            return true

                        }


                    }

                }


            }

            // Keys not handled above, and screens the branches skip, fall through to the default
            // handling.
            return super.onKeyDown(keyCode, event)

        }
        else
        {

            // Every key is taken while loading, so stray presses do nothing.
            return true
        }
    }





    var binding : ActivitySeriesInfoBinding? = null

    var constraintSetMain: ConstraintSet = ConstraintSet()
    var constraintSetEpisodes : ConstraintSet = ConstraintSet()
    var constraintSetCastAndCrew : ConstraintSet = ConstraintSet()
    var constraintSetRelatedMovies : ConstraintSet = ConstraintSet()
    var df: DateFormat? = null
    var fr: SimpleDateFormat? = null
    var dt: Date? = null
    var ukd: String? = null
    var unad: String? = null
    var elv: String? = null
    var fmw: String? = null
    private var context: Context? = null

    /**
     * Time of the last accepted D-pad press in milliseconds, shared by all four directions.
     */
    private var DPADLastPressTimeVOD: Long = 0

    var  layoutManagerSeasons: RecyclerView.LayoutManager? = null
    var  layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    var  layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    var  layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null

    var adapterSeasons : SeriesSeasonsAdapter? = null
    var adapterEpisodes : SeriesEpisodesAdapter? = null
    var adapterRelatedSeries : RelatedSeriesAdapter? = null
    var adapterCastAndCrew : CastAndCrewAdapter? = null


    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Series Info Screen", "SeriesInfoActivity")

        // The first onResume right after creation only clears the flag. The related list is
        // refreshed only on later resumes, when coming back to this screen.
        if (isOnCreateCalled) {
            isOnCreateCalled = false

        } else {

            // Only when focus was in a lower section is the related series list refreshed, since
            // the item just left may have changed.
            if (screenNumber > 1) {
                if (
                    binding?.rvRelatedSeries?.adapter != null &&
                    adapterRelatedSeries!= null &&
                    adapterRelatedSeries?.itemCount!! > 0) {
                    adapterRelatedSeries?.notifyDataSetChanged()

                    // Waits 270 ms so the rebind has run before focus is checked. If focus lands
                    // on the marquee title, it is moved to search so D-pad moves still work.
                    binding?.rvRelatedSeries?.postDelayed({
                        if (currentFocus?.id == R.id.marqueeMovieTitle) {
                            binding?.llSearch?.requestFocus()
                        }
                    }, 270L)
                }
            }

        }

    }




    /**
     * Set during creation so the next onResume can tell a first start from a return.
     */
    private var isOnCreateCalled : Boolean = false





    /**
     * On error the title marquee is still started, so the title keeps scrolling even if no data
     * arrived.
     */
    override fun seriesError(msg: String?) {


        startMovieTitleMarquee()

    }

    override fun seriesErrorOneStream(msg: String?) {

        startMovieTitleMarquee()



    }


}
