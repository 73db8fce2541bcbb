/*
 * Builds the player settings page as a D-pad list of five rows, each showing the current value of
 * one player option. On view creation it reads the decoder, buffer size, network-speed display,
 * OpenSL ES and OpenGL values from the host SettingsActivity's sharedPrefs and turns each into a
 * display string. It then passes the rows to PlayerSettingsAdapter and sets up scrolling,
 * alignment and focus on the list. The host must be a SettingsActivity with non-null sharedPrefs,
 * because every read casts contextt and asserts non-null. requestFocusFirstItem lets the host move
 * focus into the list once the view exists.
 */
package com.k4.k4protv.fragment

import android.content.Context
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
import com.k4.k4protv.adapter.PlayerSettingsAdapter
import com.k4.k4protv.databinding.FragmentPlayerSettingsBinding
import com.k4.k4protv.model.SettingsSubOptionsModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.util.ArrayList

class PlayerSettingsFragment : Fragment() {

    //region START DECLARATION
    var contextt: Context? = null
    /**
     * Stays null until onCreateView runs, so requestFocusFirstItem called earlier does nothing
     * through the safe calls.
     */
    var binding: FragmentPlayerSettingsBinding? = null
    var playerSettingsAdapter: PlayerSettingsAdapter? = null
    //endregion END DECLARATION


    //region START OVERRIDE FUNCTION
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPlayerSettingsBinding.inflate(inflater, container, false)
        // Must be assigned before setupPlayerSettingsRecyclerview, which casts it to
        // SettingsActivity; any other host makes that cast throw ClassCastException.
        contextt = requireContext()
        setupPlayerSettingsRecyclerview()
        return binding?.root
    }
    //endregion END OVERRIDE FUNCTION


    //region START PRIVATE FUNCTION
    private fun setupPlayerSettingsRecyclerview() {

        var playerDecoder =
            (contextt as SettingsActivity).sharedPrefs!!.getString(
                AppConst.LOGIN_PREF_MEDIA_CODEC, AppConst.defaultDecoder
            )!!
        // Only these two exact stored values are swapped for localized strings; any other stored
        // value is shown as it stands.
        when (playerDecoder) {
            "Hardware Decoder" -> playerDecoder = getString(R.string.hardware_decoder)
            "Software Decoder" -> playerDecoder = getString(R.string.software_decoder)
        }

        val networkConnectionSpeed =
            (contextt as SettingsActivity).sharedPrefs!!.getString(
                AppConst.LOGIN_PREF_NETWORK_SPEED, AppConst.defaultNetworkSpeed
            )!!
        // The flag is stored as a string, so only exactly "true" shows as enabled; "TRUE", "false"
        // or any other text shows disabled.
        val networkSpeed = if (networkConnectionSpeed == "true") {
            getString(R.string.enabled)
        } else {
            getString(R.string.disabled)
        }

        val openSLES =
            (contextt as SettingsActivity).sharedPrefs!!.getString(AppConst.LOGIN_PREF_OPENSL_ES, "")!!
        // Only the exact value "checked" shows as enabled; a missing key falls back to "" and
        // shows disabled.
        val openSLESx = if (openSLES.isEmpty() || openSLES != "checked") {
            getString(R.string.disabled)
        } else {
            getString(R.string.enabled)
        }

        val openGL = (contextt as SettingsActivity).sharedPrefs!!.getString(AppConst.LOGIN_PREF_OPENGL, "")!!
        val openGLx = if (openGL.isEmpty() || openGL != "checked") {
            getString(R.string.disabled)
        } else {
            getString(R.string.enabled)
        }

        // Stored as an Int and shown as its decimal text, so a stored 25 appears as "25".
        val bufferSize = (contextt as SettingsActivity).sharedPrefs!!.getInt(
            AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize
        )

        // The order of the add calls below is the order of the rows on screen.
        val playerSettingsList = ArrayList<SettingsSubOptionsModel>()
        playerSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.player_decoder),
                R.drawable.icon_player_decoder,
                "fragment_player_decoder",
                playerDecoder
            )
        )

        playerSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.buffer_size_limit),
                R.drawable.icon_buffer_limit,
                "fragment_buffer_size_limit",
                bufferSize.toString()
            )
        )

        playerSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.show_network_speed),
                R.drawable.icon_show_hide_network_connection_in_player,
                "fragment_network_speed",
                networkSpeed
            )
        )

        playerSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.opensl_es_hw_accelerated_audio),
                R.drawable.icon_open_sl_es_audio,
                "fragment_opensl",
                openSLESx
            )
        )

        playerSettingsList.add(
            SettingsSubOptionsModel(
                getString(R.string.opengl_opengl_pixel_format),
                R.drawable.icon_open_gl_pixel,
                "fragment_opengl",
                openGLx
            )
        )

        playerSettingsAdapter = PlayerSettingsAdapter(requireContext(), playerSettingsList)

        // Extra layout space at the start: half of the list width
        binding?.rvPlayerSettings?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
            // Uses the list's width at layout time, so a 1280 px wide list keeps 640 px of items
            // laid out past its start edge, while the end edge gets none.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                return binding?.rvPlayerSettings!!.width / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }

        })

        val density =
            binding?.rvPlayerSettings?.context?.resources?.displayMetrics?.density!!
        val horizontalSpacing = Common.convertPixeltoDp(0, requireContext())
        // The 0.5f fraction puts the focus keyline at half the list's size, and the converted
        // spacing is passed as the alignment offset.
        binding?.rvPlayerSettings?.setParentAlignment(
            ParentAlignment(
                ParentAlignment.Edge.MIN, horizontalSpacing, 0.5f, true, false
            ), true
        )

        // One interpolator instance is shared by every scroll, so each D-pad smooth scroll runs
        // linearly for 200 ms whatever its dx or dy.
        val interpolator = LinearInterpolator()
        binding?.rvPlayerSettings?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                return interpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                return 200
            }

        })

        // Declares that adapter changes do not alter the list's own size.
        binding?.rvPlayerSettings?.setHasFixedSize(true)
        // Both false values stop D-pad focus from leaving the list past its first or last row.
        binding?.rvPlayerSettings?.setFocusOutAllowed(false, false)
        binding?.rvPlayerSettings?.adapter = playerSettingsAdapter
        binding?.rvPlayerSettings?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        })
    }
    //endregion END PRIVATE FUNCTION

    //region START PUBLIC FUNCTION
    fun requestFocusFirstItem() {
        // Any exception from requestFocus is swallowed, so a failed request leaves focus where it
        // was.
        try {
            binding?.rvPlayerSettings?.requestFocus()
        } catch (e: Exception) {

        }
    }
    //endregion END PUBLIC FUNCTION
}
