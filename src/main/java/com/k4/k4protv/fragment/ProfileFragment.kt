/*
 * Builds the profile side panel of the TV dashboard: a column of focusable rows (profile name,
 * settings, refresh, switch playlist, multiscreen, catch-up, TV guide) beside a list of
 * announcements. onCreateView inflates the binding, gives the rows one shared focus listener and
 * calls initialize, which shows the app version, starts a shimmer placeholder, stores a random
 * number in Common.randomNumber and starts query. query may replace AppConst.SBP_PANEL_BASE_URL
 * through an AppSync lookup and then calls fetchAnnouncementsFromSBPPanel, whose signed POST
 * result comes back through getAnnouncementsFirebase to setupRecyclerView or, on any failure, to
 * the empty state through hideShimmer and onFinish. Click listeners are attached in onViewCreated,
 * and onKeyDown decides, for each D-pad key and focused row, whether to move focus, close the
 * panel or leave the key unhandled, mirrored for right-to-left locales.
 */
package com.k4.k4protv.fragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

import com.apollographql.apollo.GraphQLCall
import com.apollographql.apollo.exception.ApolloException

import androidx.lifecycle.viewmodel.CreationExtras

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.amazonaws.amplify.generated.graphql.GetSmartersProQuery
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers
import com.k4.k4protv.R
import com.k4.k4protv.activity.CatchUpActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.MultiScreenIJKActivity
import com.k4.k4protv.activity.MultiUserActivity
import com.k4.k4protv.activity.MyAccountActivity
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.activity.TVGuideCategoriesActivity
import com.k4.k4protv.adapter.AnnouncementsAdapter
import com.k4.k4protv.callback.GetAnnouncementsSBPPanelCallback
import com.k4.k4protv.databinding.ActivityDashboardTvBinding
import com.k4.k4protv.databinding.FragmentProfileBinding
import com.k4.k4protv.interfaces.MainAsynListener
import com.k4.k4protv.interfaces.SBPPanelInterfaceAnnouncements
import com.k4.k4protv.pojo.AnnouncementsResponsePojo
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.webrequest.RetrofitPost
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import org.json.JSONObject

class ProfileFragment : Fragment(), MainAsynListener<String>,
    SBPPanelInterfaceAnnouncements {
    /**
     * Set in onCreateView; uses go through safe calls, so a call made while it is null changes no
     * views.
     */
    var binding: FragmentProfileBinding? = null
    /**
     * Points at this fragment once onCreateView runs; the announcements response is delivered
     * through it, so a response arriving before then is dropped.
     */
    private var sbpPanelInterfaceAnnouncements: SBPPanelInterfaceAnnouncements? = null
    /**
     * Login preferences of the host activity; null when the fragment has no activity, in which
     * case the profile name text becomes null.
     */
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Replaced only by onPostSuccess with the list parsed from the "response" array.
     */
    private var myModelList: ArrayList<AnnouncementsResponsePojo> = ArrayList()

    private var FirstMdkey: String? = null
    /**
     * Id passed to the GetSmartersPro query in query.
     */
    private val AWS_APPSYNC_ID = "YOUR_AWS_APPSYNC_ID"

    /**
     * Not assigned anywhere in this class; while it is null, closeProfileFragment hides the panel
     * but moves focus nowhere.
     */
    var mainBinding: ActivityDashboardTvBinding? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        sbpPanelInterfaceAnnouncements = this

        // Read before initialize and before the profile name is set, since both paths below use
        // it.
        loginPreferencesSharedPref = activity?.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // Runs after inflation because showShimmer and the version text write into the binding; it
        // also starts the network chain, so announcements begin loading before the view is
        // returned.
        initialize()

        // One listener class serves every row by switching on view.tag, so each row's tag in the
        // layout must match the strings compared in onFocusChange; cl_refresh_content has no
        // branch there, so focus on it restyles nothing.
        binding?.clProfileName?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clSettings?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clRefreshContent?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clSwitchPlaylist?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clMultiscreen?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clCatchup?.onFocusChangeListener = OnFocusChangeAccountListener()
        binding?.clTvGuide?.onFocusChangeListener = OnFocusChangeAccountListener()

        // Profile name gets first focus, so D-pad navigation starts from the top item; asked once
        // the page is shown in the window, where the request can be granted.
        binding?.clProfileName?.let { it.post { it.requestFocus() } }

        // Falls back to an empty name when no playlist name was saved.
        binding?.tvProfileName?.text = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
        return binding?.root
    }

    /**
     * Gaining focus paints a row's icon and text white and marks the text selected; losing focus
     * restores the theme's blackAndWhiteText color and clears the selection.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                // Lazy, so the white color is resolved only when a matching branch uses it.
                val white by lazy { ResourcesCompat.getColor(this@ProfileFragment.resources, R.color.white, null) }
                // The profile row has no icon and no selected state: only its text color changes.
                if (view.tag == "cl_profile_name") {
                    val tvProfileName = binding?.tvProfileName ?: return
                    tvProfileName.setTextColor(white)
                    return
                } else if (view.tag == "cl_settings") {
                    binding?.ivSettings?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvSettings?.setTextColor(white)
                    val tvSettings = binding?.tvSettings ?: return
                    // hasFocus is true here, so the text becomes selected; the lost-focus branch
                    // below sets it back to false.
                    tvSettings.isSelected = hasFocus
                } else if (view.tag == "cl_my_account") {
                    binding?.ivMyAccount?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvMyAccount?.setTextColor(white)
                    val tvMyAccount = binding?.tvMyAccount ?: return
                    tvMyAccount.isSelected = hasFocus
                } else if (view.tag == "cl_switch_playlist") {
                    binding?.ivSwitchPlaylist?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvSwitchPlaylist?.setTextColor(white)
                    val tvSwitchPlaylist = binding?.tvSwitchPlaylist ?: return
                    tvSwitchPlaylist.isSelected = hasFocus
                } else if (view.tag == "cl_multiscreen") {
                    binding?.ivMultiscreen?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvMultiscreen?.setTextColor(white)
                    val tvMultiscreen = binding?.tvMultiscreen ?: return
                    tvMultiscreen.isSelected = hasFocus
                } else if (view.tag == "cl_catchup") {
                    binding?.ivCatchup?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvCatchup?.setTextColor(white)
                    val tvCatchup = binding?.tvCatchup ?: return
                    tvCatchup.isSelected = hasFocus
                } else if (view.tag == "cl_tv_guide") {
                    binding?.ivGuide?.setColorFilter(white, PorterDuff.Mode.SRC_IN)
                    binding?.tvGuide?.setTextColor(white)
                    val tvGuide = binding?.tvGuide ?: return
                    tvGuide.isSelected = hasFocus
                }
            } else {
                if (view.tag == "cl_profile_name") {
                    // With no context the theme color can't be resolved, and the return leaves the
                    // row in its focused colors.
                    val context: Context = context ?: return
                    val tvProfileName = binding?.tvProfileName ?: return
                    tvProfileName.setTextColor(
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    )
                    return
                }
                if (view.tag == "cl_settings") {
                    val context: Context = context ?: return
                    // One theme color serves both text and icon; the one-argument setColorFilter
                    // uses SRC_ATOP, while the focused tint above uses SRC_IN.
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvSettings?.setTextColor(colorAccordingToTheme)
                    binding?.ivSettings?.setColorFilter(colorAccordingToTheme)
                    val tvSettings = binding?.tvSettings ?: return
                    tvSettings.isSelected = hasFocus
                } else if (view.tag == "cl_my_account") {
                    val context: Context = context ?: return
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvMyAccount?.setTextColor(colorAccordingToTheme)
                    binding?.ivMyAccount?.setColorFilter(colorAccordingToTheme)
                    val tvMyAccount = binding?.tvMyAccount ?: return
                    tvMyAccount.isSelected = hasFocus
                } else if (view.tag == "cl_switch_playlist") {
                    val context: Context = context ?: return
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvSwitchPlaylist?.setTextColor(colorAccordingToTheme)
                    binding?.ivSwitchPlaylist?.setColorFilter(colorAccordingToTheme)
                    val tvSwitchPlaylist = binding?.tvSwitchPlaylist ?: return
                    tvSwitchPlaylist.isSelected = hasFocus
                } else if (view.tag == "cl_multiscreen") {
                    val context: Context = context ?: return
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvMultiscreen?.setTextColor(colorAccordingToTheme)
                    binding?.ivMultiscreen?.setColorFilter(colorAccordingToTheme)
                    val tvMultiscreen = binding?.tvMultiscreen ?: return
                    tvMultiscreen.isSelected = hasFocus
                } else if (view.tag == "cl_catchup") {
                    val context: Context = context ?: return
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvCatchup?.setTextColor(colorAccordingToTheme)
                    binding?.ivCatchup?.setColorFilter(colorAccordingToTheme)
                    val tvCatchup = binding?.tvCatchup ?: return
                    tvCatchup.isSelected = hasFocus
                } else if (view.tag == "cl_tv_guide") {
                    val context: Context = context ?: return
                    val colorAccordingToTheme: Int =
                        Common.getColorAccordingToTheme(
                            context,
                            R.attr.blackAndWhiteText
                        )
                    binding?.tvGuide?.setTextColor(colorAccordingToTheme)
                    binding?.ivGuide?.setColorFilter(colorAccordingToTheme)
                    val tvGuide = binding?.tvGuide ?: return
                    tvGuide.isSelected = hasFocus
                }
            }
        }

        private fun performScaleXAnimation(scaleX: Float, view: View) {
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleX)
            scaleXAnimator.duration = 400
            scaleXAnimator.start()
        }

        private fun performScaleYAnimation(scaleY: Float, view: View) {
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleY)
            scaleYAnimator.duration = 400
            scaleYAnimator.start()
        }
    }


    /**
     * Does nothing but return true unless hosted by DashboardTVActivity; the constant true lets
     * onKeyDown return this result as "key consumed".
     */
    private fun closeProfileFragment(): Boolean {
        if (context != null && context is DashboardTVActivity) {
            (context as DashboardTVActivity).hideProfileFragment()
            mainBinding?.tabSeries?.requestFocus()
        }
        return true
    }

    private fun initialize() {
        // Any failure here, such as no context, a missing package, or a null package name or
        // versionName hitting !!, lands in the catch and leaves an empty version.
        var appVersion: String? = ""
        try {
            val pInfo =
                context?.packageManager?.let {
                    context?.packageName!!
                        .let { packageName ->
                            getPackageInfoCompat(it, packageName, 0)
                        }
                }
            appVersion = pInfo?.versionName!!
        } catch (e: Exception) {
            appVersion = ""
        }
        // Shows the app_version_code label, ": " and the version name; after a failure nothing
        // follows the colon.
        binding?.tvVersion?.text = getString(R.string.app_version_code) + ": " + appVersion

        // Shimmer starts before the network call so a placeholder shows until hideShimmer runs;
        // the random number is stored before query because the fetch reads Common.randomNumber
        // both inside the sc hash and as the "r" field, and they must agree.
        showShimmer()
        getRandomNumber()
        query()
    }

    /**
     * On API 33 and above the PackageInfoFlags overload is used; older releases take the int flags
     * form. Throws NameNotFoundException when the package is not installed.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageInfoCompat(manager: PackageManager, packName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) manager.getPackageInfo(packName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else manager.getPackageInfo(packName, flags)

    fun getRandomNumber() {
        // nextInt(bound) yields 0 up to bound minus one; here bound is 8388600 - 10000 = 8378600,
        // so the result runs from 10000 to 8388599 and range.last itself is never picked.
        val range = 10000..8388600
        val randomNumber = Random().nextInt(range.last - range.first) + range.first
        // Kept in the shared Common object, so every later announcements request in the process
        // reuses it until this runs again.
        Common.randomNumber = randomNumber.toString()
    }


    /**
     * View models created through the default factory get no creation extras, so factories that
     * read the application, saved state or fragment arguments from extras find none.
     */
    override val defaultViewModelCreationExtras: CreationExtras
        get() = CreationExtras.Empty

    /**
     * Asks for the panel base URL first. No client, or any exception, including a null context
     * from requireContext, falls back to the announcements fetch with the current base URL.
     */
    private fun query() {
        try {
            // requireContext throws when the fragment is detached; the catch below then goes
            // straight to the announcements fetch.
            val awsAppSyncClient: AWSAppSyncClient? = Common.getAWSAppSyncClient(requireContext())
            if (awsAppSyncClient != null) {
                val query: GetSmartersProQuery =
                    GetSmartersProQuery.builder()
                        .id(
                            AWS_APPSYNC_ID
                        )
                        .build()
                // NETWORK_ONLY skips the AppSync cache, so the base URL is looked up fresh on
                // every open; the result arrives in smartersProQueryCallback.
                awsAppSyncClient.query(query)?.responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)?.enqueue(smartersProQueryCallback)
            } else {
                fetchAnnouncementsFromSBPPanel()
            }
        } catch (e: Exception) {
            fetchAnnouncementsFromSBPPanel()
        }
    }


    /**
     * Called from onViewCreated, after the binding exists.
     */
    private fun setOnClickListener() {
        // Switching playlist also finishes the host activity, so Back from MultiUserActivity does
        // not return to it; exceptions during the switch are ignored.
        binding?.clSwitchPlaylist?.setOnClickListener { v: View? ->
            try {
                val intent = Intent(activity, MultiUserActivity::class.java)
                startActivity(intent)
                activity?.finish()
            } catch (e: Exception) {
            }
        }

        binding?.clSettings?.setOnClickListener { v: View? ->
            val intent = Intent(activity, SettingsActivity::class.java)
            startActivity(intent)
        }

        // The refresh dialog belongs to the dashboard; hosted elsewhere, the click does nothing.
        binding?.clRefreshContent?.setOnClickListener { v: View? ->
            if (context != null && context is DashboardTVActivity) {
                (context as DashboardTVActivity).showRefreshAllContentDialog()
            }
        }

        binding?.clProfileName?.setOnClickListener { v: View? ->
            val intent = Intent(activity, MyAccountActivity::class.java)
            startActivity(intent)
        }

        // Multiscreen, catch-up and TV guide open only when the app type is not TYPE_M3U; for M3U
        // playlists their clicks do nothing. Multiscreen starts with CHANNEL_NUM set to 0.
        binding?.clMultiscreen?.setOnClickListener { v: View? ->
            if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                val intent = Intent(activity, MultiScreenIJKActivity::class.java)
                intent.putExtra("CHANNEL_NUM", 0)
                startActivity(intent)
            }
        }

        binding?.clCatchup?.apply {
            setOnClickListener { v: View? ->
                if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                    val intent = Intent(activity, CatchUpActivity::class.java)
                    startActivity(intent)
                }
            }
        }

        binding?.clTvGuide?.apply {
            setOnClickListener { v: View? ->
                if (Common.getCurrentAPPType(requireContext()) != AppConst.TYPE_M3U) {
                    val intent = Intent(activity, TVGuideCategoriesActivity::class.java)
                    startActivity(intent)
                }
            }
        }

    }

    /**
     * Failure, an empty answer and an exception all call the same fetch; the only thing the lookup
     * changes is the base URL it uses.
     */
    private val smartersProQueryCallback: GraphQLCall.Callback<GetSmartersProQuery.Data> = object : GraphQLCall.Callback<GetSmartersProQuery.Data>() {
        override fun onFailure(e: ApolloException) {
            fetchAnnouncementsFromSBPPanel()
        }

        override fun onResponse(response: com.apollographql.apollo.api.Response<GetSmartersProQuery.Data>) {
            try {
                // Only a non-null, non-empty body updates the base URL. Otherwise the fetch uses
                // the current base URL.
                if (response.data() != null && !response.data()
                        .equals("")
                ) {
                    // Written to a global, so later requests elsewhere in the app see the new URL
                    // too; a null getSmartersPro() throws at !! and the catch still fetches with
                    // the old URL.
                    AppConst.SBP_PANEL_BASE_URL =
                        response.data()!!.getSmartersPro()!!.url()
                    fetchAnnouncementsFromSBPPanel()
                } else {
                    fetchAnnouncementsFromSBPPanel()
                }
            } catch (ex: Exception) {
                fetchAnnouncementsFromSBPPanel()
            }
        }
    }

    /**
     * Builds the credentials for the POST: the month string is the four-digit year, a dash and the
     * two-digit month in the default time zone, and sc is the MD5 of username, salt, random number
     * and month joined by "*". The same random number and month travel as "r" and "d", so all
     * three must come from this one pass; any exception here is swallowed.
     */
    private fun fetchAnnouncementsFromSBPPanel() {
        try {
            val currentDate = SimpleDateFormat("yyyy-MM").format(Date())
            val scKey = Common.md5(
                AppConst.SBP_PANEL_API_USERNAME + "*" + AppConst.SBP_PANEL_SALT + "*" + Common.randomNumber
                        + "*" + currentDate
            )
            fetchAnnouncementsFromSBPPanel(
                AppConst.SBP_PANEL_API_USERNAME,
                AppConst.SBP_PANEL_API_PASSWORD,
                currentDate,
                scKey, Common.getSBPPanelAnnouncementsToken(context)
            )
        } catch (e: Exception) {
        }
    }


    /**
     * Sends the announcements request with the given values; a null Retrofit object or a thrown
     * exception, including requireContext on a detached fragment, goes to the empty state with the
     * not-found message.
     */
    fun fetchAnnouncementsFromSBPPanel(
        username: String?,
        password: String?,
        currentDate: String?,
        scKey: String?,
        deviceId: String?
    ) {
        try {
            val retrofit: Retrofit? =
                Common.retrofitObjectSBPPanelAnnouncements(requireContext())
            if (retrofit != null) {
                val apiService: RetrofitPost = retrofit.create(RetrofitPost::class.java)
                val postParameters = JsonObject()

                // Short field names form the request body; a null argument is written as a JSON
                // null rather than being left out.
                postParameters.addProperty("a", username)
                postParameters.addProperty("s", password)
                postParameters.addProperty("r", Common.randomNumber)
                postParameters.addProperty("d", currentDate)
                postParameters.addProperty("sc", scKey)
                postParameters.addProperty("action", AppConst.FIREBASE_ACTION_GET_ANNOUNCEMENTS)
                postParameters.addProperty("deviceid", deviceId)

                val call: Call<GetAnnouncementsSBPPanelCallback>? =
                    apiService.getAnnouncementsSBPPanel(postParameters)
                // Asynchronous; on Android, Retrofit delivers onResponse and onFailure on the main
                // thread, which is what lets them touch views directly.
                call?.enqueue(object : Callback<GetAnnouncementsSBPPanelCallback?> {
                    override fun onResponse(
                        call: Call<GetAnnouncementsSBPPanelCallback?>,
                        response: Response<GetAnnouncementsSBPPanelCallback?>
                    ) {
                        try {
                            // A successful response with a body is handed to
                            // getAnnouncementsFirebase, which is this fragment itself (see
                            // onCreateView).
                            // An error body can be read only once: its text is kept here.
                            val errorText = response.errorBody()?.string()
                            if (response.body() != null && response.isSuccessful) {
                                sbpPanelInterfaceAnnouncements?.getAnnouncementsFirebase(response.body())
                            } else if (response.errorBody() != null && (errorText != null && errorText.isNotEmpty())
                            ) {
                                hideShimmer(false)
                                onFinish(errorText)
                            } else {
                                hideShimmer(false)
                                onFinish(context?.resources?.getString(R.string.no_announcement_found))
                            }
                        } catch (e: Exception) {
                            hideShimmer(false)
                        }
                    }

                    // Network or conversion failure: same empty state as a missing response.
                    override fun onFailure(
                        call: Call<GetAnnouncementsSBPPanelCallback?>,
                        t: Throwable
                    ) {
                        try {
                            hideShimmer(false)
                            onFinish(context?.resources?.getString(R.string.no_announcement_found))
                        } catch (e: Exception) {
                        }
                    }
                })
            } else {
                try {
                    hideShimmer(false)
                    onFinish(context?.resources?.getString(R.string.no_announcement_found))
                } catch (e: Exception) {
                }
            }
        } catch (ex: Exception) {
            hideShimmer(false)
            onFinish(context?.resources?.getString(R.string.no_announcement_found))
        }
    }


    /**
     * Null or empty data ends in the empty state with an empty message, so onFinish keeps whatever
     * text emptyAnnouncements already has; non-empty data goes to setupRecyclerView.
     */
    override fun getAnnouncementsFirebase(response: GetAnnouncementsSBPPanelCallback?) {
        try {
            if (response?.data == null || response.data?.isEmpty() == true) {
                hideShimmer(false)
                onFinish("")
            } else {
                if (response.data?.isNotEmpty() == true) {
                    val announcements = response.data ?: arrayListOf()
                    setupRecyclerView(announcements)
                } else {
                    hideShimmer(false)
                    onFinish(context?.resources?.getString(R.string.no_announcement_found))
                }
            }
        } catch (e: Exception) {
            hideShimmer(false)
            onFinish("")
        }
    }

    /**
     * A non-empty list reveals the RecyclerView first and then configures it; null, empty or any
     * exception while configuring shows the empty state without changing its message.
     */
    private fun setupRecyclerView(mList: ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>?) {
        try {
            if (mList != null && mList.isNotEmpty()) {
                hideShimmer(true)
                val announcementsAdapter = AnnouncementsAdapter(requireContext(), mList)
                // Lays out extra items before the start equal to half the list's width, e.g. 600
                // px for a 1200 px list, and none past the end.
                binding?.rvAnnouncements?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return binding?.rvAnnouncements?.width!! / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })
                // Vertical spacing between items and edge spacing at the ends come from the two
                // dimension resources.
                binding?.rvAnnouncements?.addItemDecoration(
                    DpadLinearSpacingDecoration.create(
                        binding?.rvAnnouncements?.resources
                            ?.getDimensionPixelOffset(
                                R.dimen.vertical_item_spacing_announcements
                            )!!,
                        binding?.rvAnnouncements?.resources
                            ?.getDimensionPixelOffset(
                                R.dimen.edge_spacing_announcements
                            )!!
                    )
                )

                val density: Float =
                    binding?.rvAnnouncements?.context?.resources?.displayMetrics?.density!!

                val offset = Common.convertPixeltoDp(0, requireContext())
                val config = ParentAlignment.Edge.MIN
                // Fraction 0.5 with fraction use enabled places the focused item's alignment point
                // at the middle of the list, shifted by offset; the trailing true applies the new
                // alignment smoothly.
                binding?.rvAnnouncements?.setParentAlignment(
                    ParentAlignment(
                        config,
                        offset,
                        0.5f,
                        true,
                        false
                    ), true
                )

                val interpolator = LinearInterpolator()
                // Every smooth scroll lasts 200 ms with linear motion, whatever the distance dx or
                // dy.
                binding?.rvAnnouncements?.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByDuration(
                        dx: Int,
                        dy: Int
                    ): Int {
                        return 200
                    }

                    override fun configSmoothScrollByInterpolator(
                        dx: Int,
                        dy: Int
                    ): Interpolator? {
                        return interpolator
                    }
                })
                binding?.rvAnnouncements?.setHasFixedSize(true)
                // Focus may leave past the first item but not past the last, so pressing down on
                // the last announcement keeps focus in the list.
                binding?.rvAnnouncements?.setFocusOutAllowed(true, false)
                binding?.rvAnnouncements?.adapter = announcementsAdapter
                binding?.rvAnnouncements?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                    override fun onLayoutCompleted(state: RecyclerView.State) {
                    }
                })
            } else {
                hideShimmer(false)
            }
        } catch (ex: Exception) {
            hideShimmer(false)
        }
    }

    /**
     * Only request code 1 with flag true is parsed; the JSON is stored in the shared
     * Common.jsonObj, and when "status" is false no branch runs and the views stay as they are.
     */
    override fun onPostSuccess(result: String, requestCode: Int, flag: Boolean) {
        if (flag) {
            when (requestCode) {
                1 -> {
                    try {
                        if (result.isNotEmpty() || result != "") {
                            val jsonObj = JSONObject(result)
                            Common.jsonObj = jsonObj
                            val gson =
                                Gson()

                            if (Common.jsonObj?.getBoolean("status")!!) {
                                val announcementsJsonArray =
                                    Common.jsonObj?.getJSONArray("response")!!

                                // A missing "response" array makes getJSONArray throw, which the
                                // outer catch turns into the empty state.
                                if (!announcementsJsonArray.equals("[]")) {
                                    try {
                                        val announcementsDetailData: List<AnnouncementsResponsePojo> =
                                            gson.fromJson(
                                                announcementsJsonArray.toString(),
                                                object : TypeToken<List<AnnouncementsResponsePojo>>() {}.type
                                            )
                                        // Gson builds an ArrayList for a List type, which lets
                                        // this cast succeed; any failure lands in the catch and
                                        // shows the not-found message.
                                        myModelList = announcementsDetailData as ArrayList<AnnouncementsResponsePojo>
                                        if (myModelList.isEmpty()) {
                                            hideShimmer(false)
                                            onFinish(context?.resources?.getString(R.string.no_announcement_found))
                                        }
                                    } catch (e: Exception) {
                                        hideShimmer(false)
                                        onFinish(context?.resources?.getString(R.string.no_announcement_found))
                                    }
                                } else {
                                    hideShimmer(false)
                                    onFinish(context?.resources?.getString(R.string.no_announcement_found))
                                }
                            }
                        } else {
                            hideShimmer(false)
                            onFinish(context?.resources?.getString(R.string.no_announcement_found))
                        }
                    } catch (ex: Exception) {
                        hideShimmer(false)
                        onFinish(context?.resources?.getString(R.string.no_announcement_found))
                    }
                }
            }
        } else {
            hideShimmer(false)
            onFinish(context?.resources?.getString(R.string.no_announcement_found))
        }
    }

    /**
     * INVISIBLE keeps the list's layout space while the shimmer plays in its place.
     */
    private fun showShimmer() {
        binding?.rvAnnouncements?.visibility = View.INVISIBLE
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

    /**
     * Always stops and removes the shimmer; true shows the list and hides the empty message, false
     * does the reverse.
     */
    private fun hideShimmer(result: Boolean) {
        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
        if (result) {
            binding?.emptyAnnouncements?.visibility = View.GONE
            binding?.rvAnnouncements?.visibility = View.VISIBLE
        } else {
            binding?.emptyAnnouncements?.visibility = View.VISIBLE
            binding?.rvAnnouncements?.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Logged on every resume, not only the first display.
        Common.logFirebaseAnalytics("Profile Sidebar Screen", "ProfileFragment")
    }


    /**
     * Listeners are attached here, once onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClickListener()
    }

    /**
     * Returns true when the key was handled. Back is always consumed, even when the host is not
     * the dashboard. Up and Down return false so the default focus search moves between rows. Left
     * and Right treat the rows as pairs: settings beside refresh, switch playlist beside
     * multiscreen, catch-up beside TV guide. In left-to-right locales Left on the first item of a
     * pair (or on profile name or an announcement) closes the panel, and Left on the second item
     * focuses its partner; right-to-left mirrors this. Example: left-to-right, multiscreen
     * focused, Left focuses switch playlist and returns true.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?, focusedView: View?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                (context as? DashboardTVActivity)?.backPressed()
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP -> return false
            KeyEvent.KEYCODE_DPAD_DOWN -> return false
            // Right on the outer item of a pair moves focus to its partner; Right on the inner
            // item is consumed and does nothing. An unmatched tag falls through to the final
            // return false.
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (focusedView != null && focusedView.tag != null) {
                if (focusedView.tag == "cl_profile_name") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        return closeProfileFragment()
                    }
                    return true
                } else if (focusedView.tag == "cl_settings") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        closeProfileFragment()
                    } else {
                        binding?.clRefreshContent?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "cl_refresh_content") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clSettings?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "cl_switch_playlist") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        closeProfileFragment()
                    } else {
                        binding?.clMultiscreen?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "cl_multiscreen") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clSwitchPlaylist?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "cl_catchup") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        closeProfileFragment()
                    } else {
                        binding?.clTvGuide?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "cl_tv_guide") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clCatchup?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "container_announcement") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        closeProfileFragment()
                    }
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> if (focusedView != null && focusedView.tag != null) {
                if (focusedView.tag == "cl_profile_name") {
                    // In right-to-left locales Left from profile name is swallowed; otherwise the
                    // panel closes and its true result is returned.
                    if (Common.isSelectedLocaleRTL(context)) return true
                    return closeProfileFragment()
                } else if (focusedView.tag == "cl_settings") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clRefreshContent?.requestFocus()
                    } else {
                        closeProfileFragment()
                    }
                    return true
                } else if (focusedView.tag == "cl_refresh_content") {
                    if (Common.isSelectedLocaleRTL(context)) return true
                    binding?.clSettings?.requestFocus()
                    return true
                } else if (focusedView.tag == "cl_switch_playlist") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clMultiscreen?.requestFocus()
                    } else {
                        closeProfileFragment()
                    }
                    return true
                } else if (focusedView.tag == "cl_multiscreen") {
                    if (Common.isSelectedLocaleRTL(context)) return true
                    binding?.clSwitchPlaylist?.requestFocus()
                    return true
                } else if (focusedView.tag == "cl_catchup") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        binding?.clTvGuide?.requestFocus()
                    } else {
                        closeProfileFragment()
                    }
                    return true
                } else if (focusedView.tag == "cl_tv_guide") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        return true
                    } else {
                        binding?.clCatchup?.requestFocus()
                    }
                    return true
                } else if (focusedView.tag == "container_announcement") {
                    if (Common.isSelectedLocaleRTL(context)) {
                        return true
                    } else {
                        closeProfileFragment()
                    }
                    return true
                }
                // A tagged view that matches no row leaves Left to the default focus search.
                return false
            }
        }
        return false
    }

    /**
     * Hides the list but leaves emptyAnnouncements' visibility to hideShimmer; only a non-empty
     * message replaces its text, so null or "" keep the current text.
     */
    fun onFinish(message: String?) {
        binding?.rvAnnouncements?.visibility = View.GONE
        if (message != null && message.isNotEmpty()) {
            binding?.emptyAnnouncements?.text = message
        }
    }

    override fun onPostError(requestCode: Int) {
        // Posting to the main looper lets the view change run on the UI thread, whichever thread
        // calls this.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post {
            hideShimmer(false)
        }
    }
}
