/*
 * Shows a settings screen for a parental PIN and the adult-content switch tied to it. On creation
 * it scans the stored passwords on the IO thread for a non-empty one under the logged-in username,
 * then on the main thread shows either the set-up button or the enable/disable and update buttons,
 * with the switch set from the stored status. The password dialog reports back through
 * onSubmitButtonPressed, which toggles the switch; the switch's change listener then writes "true"
 * or "false" to the database and retints itself. A successful first set-up calls
 * onParentalCodeSetupSuccess, which swaps to the set-up-done layout with the switch on. One focus
 * listener class recolours each button's icon and label, picking the button by its view tag.
 */
package com.k4.k4protv.fragment

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.k4.k4protv.R
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.callback.CustomKeyboardCallbackListener
import com.k4.k4protv.callback.FirstTimeParentalCodeSetupDialogCallback
import com.k4.k4protv.databinding.FragmentParentalControlBinding
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.CustomDialogSetupParentalPin
import com.k4.k4protv.utils.CustomDialogUpdateParentalPin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ParentalControlFragment : Fragment(), CustomKeyboardCallbackListener, FirstTimeParentalCodeSetupDialogCallback {
    /**
     * Null until onCreateView runs; every use goes through safe calls, so code that runs while it
     * is null changes nothing.
     */
    var binding: FragmentParentalControlBinding? = null
    /**
     * Read once in onCreateView and reused as the key for status updates and for the update-PIN
     * dialog.
     */
    var username : String = ""
    /**
     * Resolved from theme attributes in onCreateView: the selected track tint is used when the
     * switch is on, the unselected one when it is off, and the thumb tint is the same in both
     * states.
     */
    private var trackSelectedColor : Int = 0
    private var thumbColor : Int = 0
    private var trackUnSelectedColor : Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentParentalControlBinding.inflate(inflater, container, false)
        trackSelectedColor = Common.getColorAccordingToTheme(context, R.attr.md_ref_palette_primary30)
        thumbColor = Common.getColorAccordingToTheme(context, R.attr.md_theme_primary_fixed_dim)
        trackUnSelectedColor =Common.getColorAccordingToTheme(context, R.attr.md_theme_secondary_95)
        // The cast requires the host to be SettingsActivity; any other host throws
        // ClassCastException here.
        val sharedPref = (requireContext() as SettingsActivity).sharedPrefs
        // A missing key gives an empty username, but a null sharedPrefs makes the non-null
        // assertion throw.
        username = sharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        lifecycleScope.launch(Dispatchers.Main) {
            // Stays empty unless a matching entry with a non-empty password is found, and empty
            // means no PIN has been set up yet.
            var username1 : String = ""
            withContext(Dispatchers.IO) {
                // Any exception, including a null user list hitting the assertion below, is
                // swallowed, which leaves username1 empty and so shows the set-up layout.
                try {
                    val users = Common.liveStreamDBHandler?.getAllPassword(Common.getUserID(requireContext()))
                    for (user in users!!) {
                        // Only the entry stored under this very username counts.
                        if(user.userDetail == username){
                            // A null password makes this assertion throw, ending the scan through
                            // the catch above.
                            if(!(user.userPassword?.isEmpty())!!){
                                username1 = user.userDetail!!
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // the focus put on the set-up button before this read goes to the first button shown
            val hadFocus = binding?.root?.hasFocus() == true
            // Example: an entry for the username with password "1234" gives a non-empty username1
            // and the toggle layout; no such entry gives the set-up layout.
            if(username1 != "" && username1.isNotEmpty()){
                // Unlike the scan above, this status read runs on the main thread.
                val model = Common.liveStreamDBHandler?.getParentalPasswordStatus(username1,Common.getUserID(requireContext()))
                // Only the exact string "true" counts as on; null, empty or any other text leaves
                // the switch off.
                val status = model?.passwordStatus != null && model.passwordStatus?.isNotEmpty() == true && model.passwordStatus == "true"
                if(status){
                    // The change listener is already registered by now, because
                    // setupClickListeners runs before this coroutine body is dispatched. Turning
                    // the switch on from off therefore also fires the listener, which rewrites
                    // "true" and sets needToCheckAdultBlockStatus.
                    binding?.switchAdultContent?.isChecked = true
                    binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(trackSelectedColor)
                    binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(thumbColor)
                }else{
                    binding?.switchAdultContent?.isChecked = false
                    binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(trackUnSelectedColor)
                    binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(thumbColor)
                }
                // A PIN exists, so set-up is hidden and the toggle and update buttons are shown.
                binding?.btnSetUpPinCode?.visibility = View.GONE
                binding?.btnEnableDisableAdultContent?.visibility = View.VISIBLE
                binding?.btnUpdatePinCode?.visibility = View.VISIBLE
            }else{
                binding?.btnEnableDisableAdultContent?.visibility = View.GONE
                binding?.btnSetUpPinCode?.visibility = View.VISIBLE
                binding?.btnUpdatePinCode?.visibility = View.GONE
            }
            if (hadFocus) requestFocusFirstItem()
        }
        /*Set up click listeners*/
        setupClickListeners()
        setupFocusChangeListener()
        /*Return view*/
        return binding?.root
    }

    /**
     * Toggling fires the switch's change listener, so the new state is stored and tinted there
     * rather than here.
     */
    override fun onSubmitButtonPressed() {
        /*Toggle value*/
        binding?.switchAdultContent?.toggle()
        /*Request focus*/
        binding?.btnEnableDisableAdultContent?.requestFocus()
    }

    /**
     * Cancelling leaves the switch and the stored status as they were.
     */
    override fun onCancelButtonPressed() {

    }

    /*Request focus on the first visible item*/
    fun requestFocusFirstItem() {
        // Picks the set-up button when it is visible and otherwise the enable/disable button,
        // which matches the two layouts chosen in onCreateView.
        try {
            /*Request focus*/
            if (binding?.btnSetUpPinCode?.visibility == View.VISIBLE) {
                binding?.btnSetUpPinCode?.requestFocus()
            } else {
                binding?.btnEnableDisableAdultContent?.requestFocus()
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /*Set up click listeners*/
    fun setupClickListeners(){
        /*Set on click listener*/
        binding?.btnSetUpPinCode?.setOnClickListener {
            // Passes this fragment as the set-up callback, so the result comes back through
            // onParentalCodeSetupSuccess or onParentalCodeSetupCancel below.
            val customDialogSetupParentalPin =
                CustomDialogSetupParentalPin(requireActivity(), Common.liveStreamDBHandler,this)
            customDialogSetupParentalPin.show()
            // The shadow is shown while the dialog is open and removed on dismiss; the type checks
            // skip both steps under any other host.
            try {
                if (context is SettingsActivity) {
                    (context as SettingsActivity).showDialogShadow()
                }
            } catch (e: Exception) {
            }
            customDialogSetupParentalPin.setOnDismissListener {
                try {
                    if (context is SettingsActivity) {
                        (context as SettingsActivity).hideDialogShadow()
                    }
                } catch (e: Exception) {
                }
            }
        }
        binding?.btnUpdatePinCode?.setOnClickListener {
            // Uses the username read from preferences in onCreateView and runs its work in this
            // fragment's lifecycle scope.
            val customDialogUpdateParentalPin = CustomDialogUpdateParentalPin(requireActivity(),username,lifecycleScope)
            customDialogUpdateParentalPin.show()
        }
        binding?.btnEnableDisableAdultContent?.setOnClickListener {
            Common.showPasswordDialog(context,this,lifecycleScope)
        }
        // The flag is set on every change, whether the switch goes on or off.
        binding?.switchAdultContent?.setOnCheckedChangeListener { _, isChecked ->
            AppConst.needToCheckAdultBlockStatus = true
            if(isChecked){
                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(trackSelectedColor)
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(thumbColor)
                // The trailing assertion throws if liveStreamDBHandler is null.
                Common.liveStreamDBHandler?.updateParentalPasswordStatus(username,"true",Common.getUserID(requireContext()))!!
            }else{
                binding?.switchAdultContent?.trackTintList = ColorStateList.valueOf(trackUnSelectedColor)
                binding?.switchAdultContent?.thumbTintList = ColorStateList.valueOf(thumbColor)
                Common.liveStreamDBHandler?.updateParentalPasswordStatus(username,"false",Common.getUserID(requireContext()))!!
            }
        }
    }

    /**
     * Clears the user's skip status for the parental password, ignoring any failure, and then
     * shows the set-up-done layout.
     */
    override fun onParentalCodeSetupSuccess() {
        try {
            Common.liveStreamDBHandler?.deleteFromParentalPasswordSkipStatus(Common.getUserID(requireContext()))
        }catch (e:Exception){}

        binding?.btnSetUpPinCode?.visibility = View.GONE
        binding?.btnEnableDisableAdultContent?.visibility = View.VISIBLE
        binding?.btnUpdatePinCode?.visibility = View.VISIBLE

        // If the switch was off, checking it fires the change listener, which stores "true" and
        // applies the selected tint.
        binding?.switchAdultContent?.isChecked = true
        binding?.btnEnableDisableAdultContent?.requestFocus()
    }

    /**
     * Cancelling keeps the set-up layout unchanged.
     */
    override fun onParentalCodeSetupCancel() {

    }

    /*Set up focus change listener*/
    private fun setupFocusChangeListener() {
        /*Focus change listener*/
        binding?.btnSetUpPinCode?.onFocusChangeListener =
            OnFocusChangeAccountListener()
        // A separate instance is made for each button; each one tells the buttons apart only by
        // view tag.
        binding?.btnEnableDisableAdultContent?.onFocusChangeListener =
            OnFocusChangeAccountListener()
        binding?.btnUpdatePinCode?.onFocusChangeListener =
            OnFocusChangeAccountListener()
    }

    /*On focus change listener*/
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Declared inner so it can reach binding, resources and context of the fragment.
         */
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // The tags must equal these strings exactly; a focused view with any other tag is
                // left uncoloured.
                if(view?.tag == "btn_set_up_pin_code"){
                    binding?.ivSetupPincode?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvSetupPincode?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvSetupPincode?.isSelected = true
                }else if(view?.tag == "btn_enable_disable_adult_content"){
                    binding?.ivSwitchEnableDisableAdultContent?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvSwitchEnableDisableAdultContent?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvSwitchEnableDisableAdultContent?.setSelected(true)
                }else if(view?.tag == "btn_update_pin_code"){
                    binding?.ivUpdatePinCode?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    binding?.tvUpdatePinCode?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    binding?.tvUpdatePinCode?.setSelected(true)
                }
            }else{
                // Resolved from the theme on each focus loss, whereas focus gain always uses plain
                // white with SRC_IN.
                val colorAccordingToTheme = Common.getColorAccordingToTheme(context,
                    com.k4.k4protv.R.attr.default_icon_color)
                if(view?.tag == "btn_set_up_pin_code"){
                    // This overload of setColorFilter applies the default SRC_ATOP mode rather
                    // than the SRC_IN used on focus.
                    binding?.ivSetupPincode?.setColorFilter(colorAccordingToTheme)
                    binding?.tvSetupPincode?.setTextColor(colorAccordingToTheme)
                    binding?.tvSetupPincode?.setSelected(false)
                }else if(view?.tag == "btn_enable_disable_adult_content"){
                    binding?.ivSwitchEnableDisableAdultContent?.setColorFilter(colorAccordingToTheme)
                    binding?.tvSwitchEnableDisableAdultContent?.setTextColor(colorAccordingToTheme)
                    binding?.tvSwitchEnableDisableAdultContent?.setSelected(false)
                }else if(view?.tag == "btn_update_pin_code"){
                    binding?.ivUpdatePinCode?.setColorFilter(colorAccordingToTheme)
                    binding?.tvUpdatePinCode?.setTextColor(colorAccordingToTheme)
                    binding?.tvUpdatePinCode?.setSelected(false)
                }
            }
        }
    }
}
