package com.k4.k4protv.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

class MasterSearchFragment : Fragment() {
    private var binding: FragmentMasterSearchBinding? = null
    private var contextt: Context? = null

    private var isTabSelectedAlready = ""

    private var currentlySelectedTab = ""


    private var screenNumber = 0
    private val constraintSetSearchedResults: ConstraintSet = ConstraintSet()


    private val DpadPauseTime: Int
    private val DpadPauseTimeLeftRight: Int

    private var DPADLastPressTimeVOD: Long = 0


    // Returns true when the key event has been consumed by the search screen.
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    // Every direction shares DPADLastPressTimeVOD. A left press within
                    // DpadPauseTimeLeftRight ms of any earlier accepted press is consumed and
                    // dropped. The timestamp is not refreshed on a dropped press, so a held key
                    // gets through again once the interval has passed since the last accepted one.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // In RTL the tab row is mirrored. Left walks from live toward programs and
                    // steps from the orb back into the text field. The LTR branch below does the
                    // reverse.
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        if (activity?.currentFocus?.id == R.id.et_search && binding?.etSearch?.text.isNullOrEmpty()) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) return true

                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            // requestFocus() returns a non-null Boolean, so the elvis return only
                            // fires when binding or the tab is null. Either way the press ends
                            // consumed. A hidden neighbour is skipped for the next visible one,
                            // and if none is visible focus stays put.
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            // Focus moves into the results only when the adapter has items. The
                            // key is consumed either way, so focus cannot escape sideways to an
                            // unrelated view.
                            if ((binding?.rvPrograms?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        // Any other focused view returns false, leaving the move to the default
                        // focus search.
                        return false
                    } else {
                        if (activity?.currentFocus?.id == R.id.tab_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) return true
                        if (activity?.currentFocus?.id == R.id.tabb_live) return true

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.cl_container_program) {
                            if ((binding?.rvProgramChannel?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        if (activity?.currentFocus?.id == R.id.et_search) {
                            binding?.searchOrb?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tab_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) return true
                        if (activity?.currentFocus?.id == R.id.tabb_live) return true

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.cl_container_program) {
                            if ((binding?.rvProgramChannel?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    } else {

                        if (activity?.currentFocus?.id == R.id.et_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) return true
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if ((binding?.rvPrograms?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    // Up and down use DpadPauseTime instead of the left/right interval, but they
                    // read and write the same timestamp. A recent horizontal press therefore also
                    // blocks a vertical one.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // screenNumber tracks depth: 0 is before the search field, 1 is the field, 2
                    // is the tab row and 3 is the results. Up from 1 or 2 always consumes the key
                    // and lets the screen handler move back.
                    if (screenNumber == 1) {
                        screenNo0_dpadUP()
                        return true
                    } else if (screenNumber == 2) {
                        screenNo1_dpadUP()
                        return true
                    } else if (screenNumber == 3) {
                        // From the results, up returns to the tabs only from the first item of the
                        // programs list. For other tabs it does so from any of the first six
                        // items. Otherwise false lets focus move up within the results.
                        if (AppConst.CURRENT_ITEM_INDEX == 0 && currentlySelectedTab == "programs") {
                            screenNo2_dpadUP(true)
                            return true
                        } else if (AppConst.CURRENT_ITEM_INDEX < 6 && currentlySelectedTab != "programs") {
                            screenNo2_dpadUP(true)
                            return true
                        }
                    }
                    return false
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // Down from screen 0 always advances to 1. The header highlight and the focus
                    // on the search field only happen when the host is DashboardTVActivity.
                    if (screenNumber == 0) {
                        screenNumber += 1
                        if (contextt is DashboardTVActivity) {
                            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(
                                R.drawable.shape_header_titles_active
                            )

                            binding?.etSearch?.requestFocus()
                        }

                        return true
                    }

                    if (screenNumber == 1) {
                        try {
                            // Without a binding or visible tabs there is nothing to descend to, so
                            // screenNumber stays 1.
                            if (binding == null) return true
                            if (
                                binding?.containerTabs?.visibility != View.VISIBLE
                            ) return true
                            screenNumber += 1
                            Common.animationCompleteCallback(binding?.layout2)
                            // This captures the constraints of layout2 as they are at this point,
                            // after the animation callback has been set on it.
                            constraintSetSearchedResults.clone(binding?.layout2)
                            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility =
                                View.GONE
                            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility =
                                View.GONE
                            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility = View.GONE
                        } catch (e: Exception) {
                            // screenNumber was already incremented before the casts. Any failure,
                            // including a host that is not DashboardTVActivity, must put it back
                            // to 1, or the next down would act as if the tabs had been reached.
                            screenNumber = 1
                            return true
                        }


                        try {
                            // The previously chosen tab takes priority. If none was chosen, focus
                            // goes to the first visible tab in the order live, movies, series,
                            // programs.
                            if (currentlySelectedTab == "live") {
                                binding?.tabbLive?.requestFocus()
                            } else if (currentlySelectedTab == "movies") {
                                binding?.tabbMovies?.requestFocus()
                            } else if (currentlySelectedTab == "series") {
                                binding?.tabbSeries?.requestFocus()
                            } else if (currentlySelectedTab == "programs") {
                                binding?.tabbPrograms?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbLive?.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbMovies?.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbSeries?.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbPrograms?.visibility == View.VISIBLE) {
                                binding?.tabbPrograms?.requestFocus()

                            }
                            // This animates the palette view's alpha from 0 to 1 over 1000 ms,
                            // making it appear as the results screen opens.
                            val fadeOut =
                                ObjectAnimator.ofFloat(
                                    binding?.posterBGColorPalleteView,
                                    "alpha",
                                    0f,
                                    1f
                                )
                            fadeOut.duration = 1000
                            fadeOut.start()
                        } catch (e: Exception) {
                        }
                        return true
                    }


                    if (screenNumber == 2) {
                        // An empty string means no tab has been confirmed yet. The first down on a
                        // tab marks it "true" and gives that tab the selected background.
                        if (isTabSelectedAlready == "") {
                            if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_live) {
                                isTabSelectedAlready = "true"
                                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_movies) {
                                isTabSelectedAlready = "true"
                                binding?.tabbMovies?.setBackgroundResource(
                                    R.drawable.shape_master_search_tab_selected
                                )
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_series) {
                                isTabSelectedAlready = "true"
                                binding?.tabbSeries?.setBackgroundResource(
                                    R.drawable.shape_master_search_tab_selected
                                )
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_programs) {
                                isTabSelectedAlready = "true"
                                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)


                                // Only the programs tab moves focus straight into its results. It
                                // prefers the first visible child of rvPrograms and falls back to
                                // rvProgramChannel. screenNumber becomes 3 whether or not either
                                // list had children.
                                try {
                                    // Move focus into the first program result, falling back to the program channels
                                    if (binding?.rvPrograms?.adapter?.itemCount != null && binding?.rvPrograms?.adapter?.itemCount!! > 0
                                    ) {
                                        binding?.rvPrograms?.getChildAt(0)?.requestFocus()
                                        screenNumber = 3
                                        return true
                                    }
                                    if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter?.itemCount!! > 0
                                    ) {
                                        binding?.rvProgramChannel?.getChildAt(0)?.requestFocus()
                                    }
                                    screenNumber = 3
                                    return true
                                } catch (e: Exception) {
                                }

                            }
                        }
                        // For the other tabs, or after a tab was already confirmed, the state
                        // moves to 3 and returns false. The system then performs the downward
                        // focus move itself.
                        screenNumber = 3
                        return false
                    }
                    return false
                } catch (ex: Exception) {
                    return false
                }
            }

            // Back is consumed whenever no exception occurs, even if the host is not
            // DashboardTVActivity and nothing runs.
            KeyEvent.KEYCODE_BACK -> {
                try {
                    (contextt as? DashboardTVActivity)?.apply {
                        this.backPressed()
                    }
                    return true
                } catch (ex: Exception) {
                    return false
                }
            }
        }

        // Keys other than the four directions and back are never handled here.
        return false
    }

}
