/*
 * Shows the saved playlists as RecyclerView tiles on the multi-user screen, with one
 * "add_playlist" tile that opens the routing screen, and logs into whichever playlist is clicked.
 * A click stores the row's credentials in the login prefs and resolves the user id. After 400 ms
 * it checks that user's import status: a downloaded import goes straight to LoginPresenter, and
 * otherwise a dialog offers Retry, which logs in first and then imports. LoginPresenter answers
 * through this adapter's LoginInterface callbacks, which save the account details and open the
 * dashboard or the import screen according to the importAfterLogin flag. A long press opens a menu
 * whose delete item confirms, wipes the user's tables off the main thread and removes the row.
 * Focus enlarges a tile and fades the main container's background toward the icon's dominant
 * colour.
 */
package com.k4.k4protv.adapter

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.MultiUserActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.callback.LoginCallback
import com.k4.k4protv.callback.LoginCallbackOneStream
import com.k4.k4protv.callback.LoginCallbackOneStreamAuthToken
import com.k4.k4protv.interfaces.LoginInterface
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.presenter.LoginPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

/**
 * settingsData is both the list shown and the list that deletion shrinks. clMainContainer is the
 * view whose background colour focus animates, and ivLogo is the shared element for the routing
 * transition. When either prefs object is null, every ?. write chain is skipped. Most paths cast
 * context to MultiUserActivity, and many wrap that cast in a try block.
 */
class MultiUserAdapter(
    val context: Context,
    val settingsData: ArrayList<MultiUserDBModel>,
    val clMainContainer: ConstraintLayout,
    val ivLogo: ImageView?,
    val loginPreferencesSharedPref: SharedPreferences?,
    private val settingsPreferencesSharedPref: SharedPreferences?
) : RecyclerView.Adapter<MultiUserAdapter.ViewHolder>(), LoginInterface {

    /**
     * Rebuilt on every login with this adapter as its callback; validateOneStreamAuthTokenSuccess
     * reuses the same instance for the second OneStream step.
     */
    private var loginPresenter: LoginPresenter? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Main-thread handler shared by all focus listeners; each focus change clears every callback
     * it holds, so only the latest tile's colour animation runs.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var customDialogDeleteUser: CustomDialogDeleteUser? = null
    private var customDialogPlaylistDeletionError: CustomDialogPlaylistDeletionError? = null

    /**
     * Set by a tile click and read later by login() and by validateLoginOneStreamAPI, which saves
     * this password because it reads no password from the OneStream response.
     */
    private var username: String? = null
    private var password: String? = null
    /** Set by Retry on the empty playlist's dialog: once logged in, the import comes before the dashboard. */
    private var importAfterLogin = false

    /**
     * Copied from the delete dialog when Yes is pressed, so the deletion-error dialog's Retry can
     * repeat deletePlaylist with the same arguments; the position stays -1 until a first deletion.
     */
    private var selectedName: String? = null
    private var selectedUsername: String? = null
    private var selectedPassword: String? = null
    private var selectedMagportal: String? = null
    private var selectedListPosition = -1
    /**
     * getItemViewType returns 2 for rows whose type is "add_playlist" and 1 for every other row.
     */
    private val VIEW_TYPE_PLAYLIST = 1
    private val VIEW_TYPE_ADD_PLAYLIST = 2

    private var autoID = -1

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Both view types inflate the same layout; onBindViewHolder makes them look different.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.multi_user_adapter, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("DiscouragedApi")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val viewType = getItemViewType(position)
        if (viewType == VIEW_TYPE_PLAYLIST) {
            try {
                // Converts dp to px for the icon padding; at a density of 2.0, 10, 15 and 3 dp
                // become 20, 30 and 6 px. Any exception leaves the padding unchanged.
                val paddingSides = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10F, context.resources.displayMetrics).toInt()
                val paddingTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, context.resources.displayMetrics).toInt()
                val paddingBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3F, context.resources.displayMetrics).toInt()
                holder.ivProfileIcon?.setPadding(paddingSides, paddingTop, paddingSides, paddingBottom)
            } catch (e: Exception) {
            }
            // Resets the background, because a recycled holder may still carry the focused shape
            // or the null background of the add tile.
            holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
            val name = settingsData[position].name
            val playlistIcon = settingsData[position].playlistIcon
            val loggedInUsing = settingsData[position].loggedInUsing
            val userName = settingsData[position].username
            val password = settingsData[position].password
            val magportal = settingsData[position].magportal

            // Set user type text
            if (loggedInUsing == AppConst.TYPE_API) {
                holder.tvTitleUserType?.text = "Player API"
            } else if (loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                holder.tvTitleUserType?.text = "1-Stream"
            }
            holder.tvTitleUserType?.visibility = View.VISIBLE
            holder.tvProfileName?.text = name

            // If parsing throws, index stays 0 and the first entry of profile_icons is used.
            var index = 0
            try {
                index = Common.parseIntZero(playlistIcon)
            } catch (e: Exception) {
            }

            // The TypedArray is recycled once the drawable has been read from it.
            val array = context.resources.obtainTypedArray(R.array.profile_icons)
            val icon: Drawable = array.getDrawable(index)
            holder.ivProfileIcon?.setImageDrawable(icon)
            array.recycle()

            // The tile click starts the login of this row's playlist.
            holder.clContainer?.setOnClickListener {
                // Cleared so that a plain click goes to the dashboard even if an earlier Retry set
                // the flag.
                importAfterLogin = false
                try {
                    (context as MultiUserActivity).showShadowBehindDialog()
                } catch (e: Exception) {
                }

                // The loader stays up through the delay and the network login; the failure paths
                // and proceedToDashboard dismiss it.
                Common.showProgressLoader(context, context.getString(R.string.loading_playlist))
                // Kept in fields because login() and the presenter callbacks read them after this
                // listener returns.
                username = userName
                this.password = password
                // Saved before any network call; the no-content branch writes the same values
                // again.
                loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, this.password)?.apply()
                loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, magportal)?.apply()

                // For OneStream the mag portal value also serves as the server URL.
                if (loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL, magportal)?.apply()
                }

                // Finds the user's id by matching all six of the row's fields.
                val autoIdDbId = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                    name, userName, password, magportal, loggedInUsing, settingsData[position].magportal2
                )

                val finalAutoIdDbId = autoIdDbId!!
                // Setting the user id and app type first lets code that reads them through Common,
                // such as deletion, see this user.
                Common.setUserID(autoIdDbId, context)
                Common.setCurrentAPPType(loggedInUsing, context)

                // The login of a downloaded playlist; a new one's first login (Retry) takes it too.
                fun login() {
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_ICON, settingsData[position].playlistIcon)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, name)?.apply()

                    loginPresenter = LoginPresenter(this, context)
                    if (loggedInUsing == AppConst.TYPE_ONESTREAM_API) {
                        loginPresenter?.validateAndGetAuthTokenOneStream(username, this.password)
                    } else if (loggedInUsing == AppConst.TYPE_API) {
                        loginPresenter?.validateLogin(username, this.password)
                    }
                }

                // Runs 400 ms later on the main thread, using the non-null id captured above.
                Handler(Looper.getMainLooper()).postDelayed({
                    // A null result is treated as an empty list, which leads to the no-content
                    // dialog.
                    var status = Common.liveStreamDBHandler?.getdateDBStatus(finalAutoIdDbId)
                    var validDateFound = false

                    if (status == null) status = ArrayList()
                    // One DOWNLOADED_STATUS row is enough; a list of a failed row and a downloaded
                    // row still counts as downloaded.
                    for (importStatus in status) {
                        if (importStatus.status == AppConst.DOWNLOADED_STATUS) {
                            validDateFound = true
                            break
                        }
                    }

                    if (validDateFound) {
                        login()
                    } else {
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, this.password)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, magportal)?.apply()
                        // The loader is dismissed here because no login has started yet; the
                        // dialog takes its place.
                        Common.dismissProgressLoader()
                        // Retry sets importAfterLogin before calling login(), so the success
                        // callback opens ImportDataActivity instead of the dashboard.
                        CustomDialogNoContentAvailable(context as MultiUserActivity) { importAfterLogin = true; login() }.apply {
                            setCanceledOnTouchOutside(false)
                            setCancelable(false)
                            show()
                            // The listener is set after show(), so the shadow is hidden whether
                            // Retry or Cancel closes the dialog.
                            setOnDismissListener {
                                try {
                                    (this@MultiUserAdapter.context as MultiUserActivity).hideShadowBehindDialog()
                                } catch (e: Exception) {
                                }
                            }
                        }
                        try {
                            (context as MultiUserActivity).showShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }
                }, 400)
            }

            // A long press resolves the row's id and app type into Common, so deletePlaylist reads
            // this user through getUserID and getCurrentAPPType, and then shows the menu.
            // Returning true consumes the press, so the click listener does not also fire.
            holder.clContainer?.setOnLongClickListener { view ->
                val autoIdDbId = Common.multiUserDBHandler?.getAutoIdLoggedInUser(
                    settingsData[position].name, settingsData[position].username, settingsData[position].password,
                    settingsData[position].magportal, settingsData[position].loggedInUsing, settingsData[position].magportal2
                )
                val finalAutoDbID = autoIdDbId!!
                Common.setCurrentAPPType(settingsData[position].loggedInUsing, context)
                Common.setUserID(finalAutoDbID, context)
                popmenu(holder, position, settingsData[position].name, view, settingsData[position].username, settingsData[position].password, settingsData[position].magportal)
                return@setOnLongClickListener true
            }
        } else if (viewType == VIEW_TYPE_ADD_PLAYLIST) {
            // The add tile has no type label and no icon background; its click opens
            // RoutingActivity.
            holder.tvTitleUserType?.visibility = View.GONE
            holder.ivProfileIcon?.background = null
            holder.ivProfileIcon?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.box_add_playlist))
            holder.tvProfileName?.text = context.resources.getString(R.string.add_playlist)
            holder.clContainer?.setOnClickListener { proceedToRoutingActivity() }
        }

        // Setup focus change behavior with scaling
        holder.clContainer?.onFocusChangeListener = OnFocusChangeAccountListener(holder, position)
    }

    /**
     * Runs only when context is a MultiUserActivity, inside its lifecycleScope. The user deleted
     * is the one in Common.getUserID, which the long press set. The selected_* arguments only
     * decide whether the login prefs are cleared and supply the name in the toast.
     */
    private fun deletePlaylist(
        selected_name: String?, selected_username: String?, selected_password: String?,
        selected_magportal: String?, listPosition: Int
    ) {
        if (context is MultiUserActivity) {
            context.lifecycleScope.launch(Dispatchers.Main) {
                val currentAPP = Common.getCurrentAPPType(context)!!
                val id = Common.getUserID(context)
                Common.showProgressLoader(context, context.getString(R.string.deleting_playlist))

                // The table wipes run on the IO dispatcher; the coroutine resumes on Main once
                // they finish.
                withContext(Dispatchers.IO) {
                    deleteUserInBackground(id, currentAPP)
                }

                // The saved login is read after the wipe, for comparison with the deleted
                // playlist.
                val name = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "")
                val username = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")
                val password = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")
                val serverUrlMag = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "")

                // Login prefs are cleared only when the deleted playlist is the saved one: the
                // names match, the selected portal contains the saved portal, and the username and
                // password match. A saved portal "abc" and a selected "abcd" counts as a match.
                if (selected_name != null && selected_username != null && selected_password != null
                    && selected_magportal != null && selected_name == name
                ) {
                    if (selected_magportal.contains(serverUrlMag!!) && selected_username == username && selected_password == password) {
                        loginPreferencesSharedPref?.edit()?.clear()?.apply()
                    }
                }
                // Settings prefs are cleared on every deletion attempt, whether or not it
                // succeeds.
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()
                // A status of 0 is taken to mean the user no longer exists; null or any other
                // value leads to the error dialog.
                val status = Common.multiUserDBHandler?.checkUserExists(id)
                Common.dismissProgressLoader()

                // Both dialogs are closed before the result is shown, so Yes or Retry leaves no
                // stale dialog open.
                if (customDialogDeleteUser != null && customDialogDeleteUser?.isShowing == true) {
                    customDialogDeleteUser?.dismiss()
                }
                if (customDialogPlaylistDeletionError != null && customDialogPlaylistDeletionError?.isShowing == true) {
                    customDialogPlaylistDeletionError?.dismiss()
                }

                if (status != null && status == 0) {
                    val handler = Handler(Looper.getMainLooper())
                    // The row is removed 1.5 s after the loader closes. notifyDataSetChanged
                    // rebinds every row, which refreshes the positions captured by each row's
                    // listeners.
                    handler.postDelayed({
                        settingsData.removeAt(listPosition)
                        notifyItemRemoved(listPosition)
                        notifyItemRangeChanged(listPosition, settingsData.size)
                        notifyDataSetChanged()
                        Toast.makeText(
                            context,
                            "${(context as MultiUserActivity).resources.getString(R.string.item_deleted)}  $selected_name",
                            Toast.LENGTH_SHORT
                        ).show()
                        try {
                            (context as MultiUserActivity).hideShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }, 1500)
                } else {
                    // Only one error dialog is shown at a time; its Retry reuses the selected*
                    // fields.
                    if (customDialogPlaylistDeletionError == null || !customDialogPlaylistDeletionError!!.isShowing) {
                        customDialogPlaylistDeletionError = CustomDialogPlaylistDeletionError(context as MultiUserActivity).apply {
                            setCanceledOnTouchOutside(false)
                            setCancelable(false)
                            show()
                            setOnDismissListener {
                                try {
                                    (this@MultiUserAdapter.context as MultiUserActivity).hideShadowBehindDialog()
                                } catch (e: Exception) {
                                }
                            }
                        }
                        try {
                            (context as MultiUserActivity).showShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }

    /**
     * The same clean-up as the import's no-content path: every per-user table, then the playlist.
     */
    private fun deleteUserInBackground(id: Int, currentAPP: String?) {
        // Per-user tables are emptied first and the user row is deleted last. If any step throws,
        // the rest are skipped, the user row stays, and checkUserExists then reports it.
        try {
            val db = Common.liveStreamDBHandler
            db?.makeEmptyLiveCategory(id, currentAPP)
            db?.makeEmptyLiveStreams(id, currentAPP)
            db?.makeEmptyMovieCategory(id, currentAPP)
            db?.makeEmptyVODStreams(id, currentAPP)
            db?.makeEmptySeriesCategories(id, currentAPP)
            db?.makeEmptySeriesStreams(id, currentAPP)
            db?.makeEmptyEPGWithUserID(id, currentAPP)
            db?.deleteAllEPGSources(id, currentAPP)
            db?.deleteFromParentalPasswordSkipStatus(id)
            db?.deleteDataForUser(id)
            db?.deletePasswordDataForUser(id, currentAPP)
            db?.deleteImportStatusForUser(id, currentAPP)
            db?.deleteFromRecentMoviesSeriesInfoTable(id)
            db?.deleteFromRecentMoviesSeriesInfoTableOneStream(id)
            Common.multiUserDBHandler?.deleteUserAPI(id)
        } catch (e: Exception) {
        }
    }

    /**
     * Player API login result. Success needs userLoginInfo and serverInfo, auth equal to 1 and
     * status "Active". A null callback or null parts go to loginFailed, a failed auth shows the
     * credentials toast, and an inactive status shows that status.
     */
    override fun validateLogin(callback: LoginCallback?, allowed_out_format: String?) {
        if (callback?.userLoginInfo != null && callback.serverInfo != null) {
            if (callback.userLoginInfo != null) {
                // A missing auth value counts as 0, which takes the invalid-credentials branch.
                val auth = callback.userLoginInfo?.auth ?: 0
                if (auth == 1) {
                    val status = callback.userLoginInfo?.status
                    if (status == "Active") {
                        val username = callback.userLoginInfo?.username
                        val password = callback.userLoginInfo?.password
                        val port = callback.serverInfo?.port
                        val url = callback.serverInfo?.url
                        val expDate = callback.userLoginInfo?.expDate
                        val isTrial = callback.userLoginInfo?.isTrial
                        val activeCons = callback.userLoginInfo?.activeCons
                        val createdAt = callback.userLoginInfo?.createdAt
                        val maxConnections = callback.userLoginInfo?.maxConnections
                        val allowedOutputFormats = callback.userLoginInfo?.allowedOutputFormats
                        val sProtocol = callback.serverInfo?.serverProtocal
                        val httpsPort = callback.serverInfo?.httpsPort
                        val rtmpPort = callback.serverInfo?.rtmpPort
                        val timezone = callback.serverInfo?.timezone
                        var format = ""
                        if (allowedOutputFormats == null || allowedOutputFormats.size != 0) {
                            format = allowedOutputFormats?.get(0).toString()
                        }

                        // Stores the account details as the server returned them, not the row's
                        // values.
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, username)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, password)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_PORT, port)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_URL, url)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_IS_TRIAL, isTrial)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_PROTOCOL, sProtocol)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_HTTPS_PORT, httpsPort)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_RTMP_PORT, rtmpPort)?.apply()
                        loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timezone)?.apply()
                        // Sets a default only when there is none: "ts" when no allowed format is
                        // saved, and the default time format when the saved one is empty.
                        if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                            settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                        }
                        val timeFormat = settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
                        if (timeFormat == "") settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)?.apply()

                        // The poster caches are cleared so the next user's screens reload them,
                        // and the adult-content check is flagged to run again.
                        Common.setCurrentAPPType(AppConst.TYPE_API, context)
                        AppConst.homeFragmentPosterList.clear()
                        AppConst.moviesFragmentPosterList.clear()
                        AppConst.seriesFragmentPosterList.clear()
                        AppConst.needToCheckAdultBlockStatus = true
                        if (importAfterLogin) proceedToImportActivity() else proceedToDashboard()
                    } else {
                        try {
                            (context as MultiUserActivity).hideShadowBehindDialog()
                        } catch (e: Exception) {
                        }
                        // The toast appends the server's status value to the message.
                        Common.dismissProgressLoader()
                        Common.showToast(context, "${context.resources.getString(R.string.invalid_status)} $status")
                    }
                } else {
                    try {
                        (context as MultiUserActivity).hideShadowBehindDialog()
                    } catch (e: Exception) {
                    }
                    Common.dismissProgressLoader()
                    Common.showToast(context, context.resources.getString(R.string.invalid_playlist_credentials))
                }
            } else {
                try {
                    (context as MultiUserActivity).hideShadowBehindDialog()
                } catch (e: Exception) {
                }
                Common.dismissProgressLoader()
                // On this path the loader and shadow are handled here, and onFailed only shows the
                // toast.
                onFailed(context.resources.getString(R.string.invalid_server_response))
            }
        } else {
            loginFailed()
        }
    }

    /**
     * Shared failure handling: hides the shadow, dismisses the loader and shows the
     * invalid-credentials toast. It is used for null responses, mag failures and OneStream token
     * failures.
     */
    private fun loginFailed() {
        try {
            (context as MultiUserActivity).hideShadowBehindDialog()
        } catch (e: Exception) {
        }
        try {
            Common.dismissProgressLoader()
            Common.showToast(context, context.resources.getString(R.string.invalid_playlist_credentials))
        } catch (e: Exception) {
        }
    }

    override fun magFailedtoLogin(urlString: String?) {
        loginFailed()
    }

    override fun getItemCount(): Int {
        return settingsData.size
    }

    /**
     * Shows the text as a toast; empty text shows nothing.
     */
    override fun onFailed(failedText: String?) {
        if (failedText.toString().isNotEmpty()) Common.showToast(context, "$failedText")
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.mRecyclerView = recyclerView
    }

    /**
     * Any exception, such as a position outside the list, falls back to the playlist view type.
     */
    override fun getItemViewType(position: Int): Int {
        return try {
            if (settingsData[position].type != null && settingsData[position].type == "add_playlist")
                VIEW_TYPE_ADD_PLAYLIST
            else
                VIEW_TYPE_PLAYLIST
        } catch (e: Exception) {
            VIEW_TYPE_PLAYLIST
        }
    }

    /**
     * Position is fixed when the row is bound; it is used only to choose which background to
     * restore when focus leaves.
     */
    inner class OnFocusChangeAccountListener(var holder: ViewHolder, var position: Int) : View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Clears pending colour posts, so fast D-pad moves across tiles animate only the last
            // tile's colour.
            handler.removeCallbacksAndMessages(null)
            if (hasFocus) {
                // A focused tile grows to 115 % over 300 ms.
                performScaleXAnimation(1.15F, v)
                performScaleYAnimation(1.15F, v)
                holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_focused)
                var bitmap: Bitmap? = null
                try {
                    // Only a BitmapDrawable gives a bitmap; any other drawable throws
                    // ClassCastException, which is caught, and the theme colour is used instead.
                    bitmap = ((holder.ivProfileIcon?.drawable) as BitmapDrawable).bitmap
                } catch (e: Exception) {
                }
                if (bitmap != null) {
                    try {
                        // Palette works asynchronously. Its result is posted with a 300 ms delay
                        // onto the shared handler, so a later focus change can still cancel it.
                        Palette.from(bitmap).generate { palette ->
                            handler.postDelayed(
                                {
                                    var start = 0
                                    // Starts from the current colour when the background is a
                                    // ColorDrawable, otherwise from 0. getDominantColor returns
                                    // the fallback 1 when the palette has no dominant swatch.
                                    val background: Drawable? = clMainContainer.background
                                    if (background is ColorDrawable) start = background.color
                                    val end = palette?.getDominantColor(1)
                                    // Animates the view's backgroundColor property, interpolating
                                    // in ARGB, from start to end over 300 ms.
                                    val anim = ObjectAnimator.ofObject(
                                        clMainContainer,
                                        "backgroundColor",
                                        ArgbEvaluator(),
                                        start, end
                                    )
                                    anim.duration = 300
                                    anim.start()
                                }, 300
                            )
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    handler.postDelayed(
                        {
                            var start = 0
                            val background: Drawable? = clMainContainer.background
                            if (background is ColorDrawable) start = background.color
                            // Without a bitmap, the target colour is the theme's primary50
                            // attribute.
                            val end = Common.getColorAccordingToTheme(context, R.attr.md_ref_palette_primary50)
                            val anim = ObjectAnimator.ofObject(
                                clMainContainer,
                                "backgroundColor",
                                ArgbEvaluator(),
                                start, end
                            )
                            anim.duration = 300
                            anim.start()
                        }, 300
                    )
                }
            } else {
                // Losing focus scales back to 100 % and restores the background by view type; the
                // container colour is left as it is.
                val viewType = getItemViewType(position)
                performScaleXAnimation(1.0f, v)
                performScaleYAnimation(1.0f, v)
                if (viewType == VIEW_TYPE_PLAYLIST) {
                    holder.ivProfileIcon?.setBackgroundResource(R.drawable.shape_multiuser_unfocused)
                } else if (viewType == VIEW_TYPE_ADD_PLAYLIST) {
                    holder.ivProfileIcon?.background = null
                }
            }
        }

        /**
         * Animates only scaleX toward the given value over 300 ms; the matching Y helper follows
         * the same pattern.
         */
        private fun performScaleXAnimation(scale: Float, view: View) {
            val anim = ObjectAnimator.ofFloat(view, "scaleX", scale)
            anim.duration = 300
            anim.start()
        }

        private fun performScaleYAnimation(scale: Float, view: View) {
            val anim = ObjectAnimator.ofFloat(view, "scaleY", scale)
            anim.duration = 300
            anim.start()
        }
    }

    /**
     * Menu actions: delete opens the confirmation dialog for this row, and login calls
     * performClick on the tile, which runs the same flow as a click. The listener returns false.
     */
    @SuppressLint("RestrictedApi")
    private fun popmenu(
        holder: ViewHolder, position: Int, name: String?, view: View, username: String?,
        password: String?, magportal: String?
    ) {
        val model = settingsData[position]
        val popup = PopupMenu(context, holder.clContainer!!)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.menu_card_multiuser, popup.menu)
        popup.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.delete_user -> {
                    showDeleteUserDialog(context as MultiUserActivity, name, username, password, magportal, position)
                }
                R.id.login_user -> {
                    holder.clContainer?.performClick()
                }
            }
            false
        }
        popup.show()
    }

    /**
     * After 500 ms it dismisses the loader, hides the shadow, opens DashboardTVActivity and
     * finishes the current activity, so Back does not return to this list.
     */
    private fun proceedToDashboard() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            Common.dismissProgressLoader()
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (e: Exception) {
            }
            if (context is AppCompatActivity) {
                val intent = Intent(context, DashboardTVActivity::class.java)
                context.startActivity(intent)
                context.finish()
            }
        }, 500)
    }

    /**
     * Opens ImportDataActivity at once and finishes this activity; unlike proceedToDashboard, it
     * neither delays nor dismisses the loader.
     */
    private fun proceedToImportActivity() {
        if (context is MultiUserActivity) {
            val intent = Intent(context, ImportDataActivity::class.java)
            context.startActivity(intent)
            context.finish()
        }
    }

    /**
     * Posted to the main looper. It sets a Fade enter transition and passes ivLogo as a shared
     * element named "fade"; ivLogo must be non-null here. The current activity is not finished.
     */
    private fun proceedToRoutingActivity() {
        Handler(Looper.getMainLooper()).post {
            val fade = Fade()
            if (context is MultiUserActivity) {
                context.window.enterTransition = fade
                val intent = Intent(context, RoutingActivity::class.java)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, ivLogo!!, "fade")
                context.startActivity(intent, options.toBundle())
            }
        }
    }

    /**
     * The multi-DNS, re-validation, finish, activation, stopLoader and atStart callbacks have
     * empty bodies, so the adapter does nothing for those events.
     */
    override fun validateloginMultiDNS(
        callback: LoginCallback?,
        allowed_out_format: String?,
        dummy_channels: ArrayList<String>?
    ) {
    }

    override fun magFailedtoLoginMultiDNS(list: ArrayList<String>?, macaddtess: String?) {
    }

    override fun stopLoaderMultiDNS(list: ArrayList<String>?, macaddtess: String?) {
    }

    override fun reValidateLogin(
        callback: LoginCallback?,
        allowed_out_format: String?,
        listSize: Int,
        listOfUrls: ArrayList<String>?
    ) {
    }

    override fun onFinish() {
    }

    /**
     * OneStream login result, reached after the token step. It follows the same success and
     * failure pattern as validateLogin but reads OneStream fields, and it marks the app type
     * TYPE_ONESTREAM_API before navigating.
     */
    override fun validateLoginOneStreamAPI(callback: LoginCallbackOneStream?) {
        if (callback?.userInfo != null && callback.serverInfo != null) {
            val auth = callback.userInfo?.auth ?: 0
            if (auth == 1) {
                val status = callback.userInfo?.status
                if (status == "Active") {
                    val userName = callback.userInfo?.username
                    val expDate = callback.userInfo?.expireAt
                    val activeCons = callback.userInfo?.activeConnections
                    var createdAt = callback.userInfo?.createdAt
                    val maxConnections = callback.userInfo?.maxConnections
                    val timeZone = callback.serverInfo?.timeZone
                    val date = Common.convertOneStreamDateTimeStringToHumanReadableDate(createdAt)

                    // Reformats the creation time as a full month name, a two-digit day and a
                    // four-digit year, in the default locale; if parsing gave null, the raw value
                    // is stored.
                    val outputFormat: DateFormat = SimpleDateFormat("MMMM dd, yyyy")
                    if (date != null) {
                        createdAt = outputFormat.format(date).toString()
                    }
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_USERNAME, userName)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_PASSWORD, password)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_EXP_DATE, expDate)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ACTIVE_CONS, activeCons)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_CREATE_AT, createdAt)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, maxConnections)?.apply()
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, timeZone)?.apply()
                    // OneStream provides no trial flag here, so "N/A" is stored.
                    loginPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_IS_TRIAL, "N/A")?.apply()
                    if (settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "") == "") {
                        settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_ALLOWED_FORMAT, "ts")?.apply()
                    }
                    val timeFormat = settingsPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)
                    if (timeFormat == "") settingsPreferencesSharedPref?.edit()?.putString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat)?.apply()

                    AppConst.homeFragmentPosterList.clear()
                    AppConst.moviesFragmentPosterList.clear()
                    AppConst.seriesFragmentPosterList.clear()
                    AppConst.needToCheckAdultBlockStatus = true

                    Common.setCurrentAPPType(AppConst.TYPE_ONESTREAM_API, context)
                    if (importAfterLogin) proceedToImportActivity() else proceedToDashboard()
                } else {
                    try {
                        (context as MultiUserActivity).hideShadowBehindDialog()
                    } catch (e: Exception) {
                    }
                    Common.dismissProgressLoader()
                    Common.showToast(context, context.resources.getString(R.string.your_account_is_invalid_or_has_expired))
                }
            } else {
                // onFinish is one of the empty callbacks, so it has no effect on this path.
                onFinish()
                try {
                    (context as MultiUserActivity).hideShadowBehindDialog()
                } catch (e: Exception) {
                }
                Common.dismissProgressLoader()
                Toast.makeText(context, context.getString(R.string.invalid_playlist_credentials), Toast.LENGTH_SHORT).show()
            }
        } else {
            onFinish()
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (e: Exception) {
            }
            Common.dismissProgressLoader()
            onFailed(context.getString(R.string.invalid_server_response))
        }
    }

    /**
     * Step two of the OneStream login: a non-empty token is saved and passed to
     * validateLoginOneStream, whose answer arrives in validateLoginOneStreamAPI. With a null or
     * empty token, only the loader is dismissed.
     */
    override fun validateOneStreamAuthTokenSuccess(callback: LoginCallbackOneStreamAuthToken?) {
        try {
            val token = callback?.authTokenOneStream
            if (!token.isNullOrEmpty()) {
                Common.setOneStreamToken(token, context)
                loginPresenter?.validateLoginOneStream(token)
            } else {
                Common.dismissProgressLoader()
            }
        } catch (e: Exception) {
        }
    }

    override fun validateOneStreamAuthTokenFailed(urlString: String?) {
        loginFailed()
    }

    override fun validateLoginActivation(userCreds: String?, pass: String?) {
    }

    override fun validateLoginActivationFailed(serverMessage: String?) {
    }

    override fun stopLoader(macaddtess: String?) {
    }

    override fun atStart() {
    }

    /**
     * Kept in a field so deletePlaylist can dismiss it after the database work; the shadow is
     * shown once the dialog is up.
     */
    private fun showDeleteUserDialog(activity: Activity, name: String?, username: String?, password: String?, magportal: String?, position: Int) {
        customDialogDeleteUser = CustomDialogDeleteUser(activity, name, username, password, magportal, position)
        customDialogDeleteUser?.setCancelable(false)
        customDialogDeleteUser?.setCanceledOnTouchOutside(false)
        customDialogDeleteUser?.show()

        try {
            (context as MultiUserActivity).showShadowBehindDialog()
        } catch (e: Exception) {
        }

        // The listener hides the shadow whenever the dialog closes, including when deletePlaylist
        // dismisses it.
        customDialogDeleteUser?.setOnDismissListener {
            try {
                (context as MultiUserActivity).hideShadowBehindDialog()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * "Retry" here runs [retry] (the chosen playlist's login, then its import), and "Cancel" just
     * closes the dialog.
     */
    inner class CustomDialogNoContentAvailable(private val context: Activity, private val retry: () -> Unit) : Dialog(context) {
        /**
         * References to the layout's views, found in onCreate.
         */
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvLogout: TextView? = null
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)

            // The no-content layout is reused with its own title, message and a "Cancel" label.
            tvLogout?.text = "Cancel"
            tvMessage?.text = "You need to download this playlist. Do you want to proceed?"
            tvTitle?.text = "Playlist is Empty"

            // Focus starts on Retry so a remote can confirm with one press.
            btnRetry?.requestFocus()

            btnRetry?.setOnClickListener {
                dismiss()
                // The login first, as for a downloaded playlist (it keeps the account's details or
                // stops on an inactive account); then the import, which reads the login prefs.
                retry()
            }

            // Cancel only closes the dialog; the dismiss listener set in onBindViewHolder hides
            // the shadow.
            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Reuses the no-content layout for deletion failures; Retry calls deletePlaylist again with
     * the adapter's selected* values.
     */
    inner class CustomDialogPlaylistDeletionError(private val context: Activity) : Dialog(context) {
        var tvTitle: TextView? = null
        var tvMessage: TextView? = null
        var tvLogout: TextView? = null
        var btnRetry: LinearLayout? = null
        var btnLogout: LinearLayout? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry = findViewById(R.id.btn_retry)
            btnLogout = findViewById(R.id.btn_logout)
            tvLogout = findViewById(R.id.tv_logout)
            tvTitle = findViewById(R.id.tv_title)
            tvMessage = findViewById(R.id.tv_message)

            tvLogout?.text = "Cancel"
            tvMessage?.text = "Unable to delete the playlist. Do you want to retry again?"
            tvTitle?.text = "Error"

            btnRetry?.requestFocus()

            btnRetry?.setOnClickListener {
                dismiss()
                deletePlaylist(selectedName, selectedUsername, selectedPassword, selectedMagportal, selectedListPosition)
            }

            btnLogout?.setOnClickListener {
                dismiss()
            }
        }
    }

    /**
     * Confirmation dialog for deleting one playlist, holding that row's details and list position.
     */
    inner class CustomDialogDeleteUser(
        private val activity: Activity,
        private val selected_name: String?,
        private val selected_username: String?,
        private val selected_password: String?,
        private val selected_magportal: String?,
        private val listPosition: Int
    ) : Dialog(activity) {

        private var dialogTitle: TextView? = null
        private var dialogMessage: TextView? = null
        private var tvPositiveButton: TextView? = null
        private var tvNegativeButton: TextView? = null

        private var btnYes: LinearLayout? = null
        private var btnNo: LinearLayout? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            // Reuses the exit-app layout, replacing its title, message and button labels with
            // delete texts.
            setContentView(R.layout.custom_layout_exit_app)
            btnYes = findViewById(R.id.btn_exit)
            btnNo = findViewById(R.id.btn_cancel)
            tvPositiveButton = findViewById(R.id.tv_positive_button)
            tvNegativeButton = findViewById(R.id.tv_negative_button)
            dialogMessage = findViewById(R.id.title_exit_app)
            dialogTitle = findViewById(R.id.container_top)

            // Both buttons use the nested listener, which recolours each button's label when focus
            // moves.
            btnYes?.onFocusChangeListener = OnFocusChangeAccountListener()
            btnNo?.onFocusChangeListener = OnFocusChangeAccountListener()

            dialogMessage?.text = context.resources.getString(R.string.delete_message)
            tvPositiveButton?.text = context.resources.getString(R.string.yes)
            tvNegativeButton?.text = context.resources.getString(R.string.no)
            dialogTitle?.text = context.getString(R.string.delete_playlist)

            btnYes?.requestFocus()

            // Copies the row's details into the adapter fields before deleting, so a later error
            // dialog can retry with them. The dialog stays open until deletePlaylist dismisses it.
            btnYes?.setOnClickListener {
                try {
                    selectedName = selected_name
                    selectedUsername = selected_username
                    selectedPassword = selected_password
                    selectedMagportal = selected_magportal
                    selectedListPosition = listPosition
                    deletePlaylist(selectedName, selectedUsername, selectedPassword, selectedMagportal, selectedListPosition)
                } catch (e: Exception) {
                }
            }

            // No hides the shadow and then dismisses; the dismiss listener hides the shadow again.
            btnNo?.setOnClickListener {
                try {
                    (context as MultiUserActivity).hideShadowBehindDialog()
                } catch (e: Exception) {
                }
                dismiss()
            }
        }

        /**
         * Chooses a label by the focused view's tag: a focused button's label turns white, and an
         * unfocused one takes the theme's blackAndWhiteText colour. Views with other tags are left
         * unchanged, and missing text views end the call early.
         */
        inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                try {
                    val textColor = if (hasFocus) {
                        if (v?.tag == "btn_exit") {
                            tvPositiveButton ?: return
                            ResourcesCompat.getColor(context.resources, R.color.white, null)
                        } else if (v?.tag == "btn_cancel") {
                            tvNegativeButton ?: return
                            ResourcesCompat.getColor(context.resources, R.color.white, null)
                        } else {
                            return
                        }
                    } else {
                        Common.getColorAccordingToTheme(context, R.attr.blackAndWhiteText)
                    }

                    if (v?.tag == "btn_exit") {
                        tvPositiveButton ?: return
                        tvPositiveButton?.setTextColor(textColor)
                    } else if (v?.tag == "btn_cancel") {
                        tvNegativeButton ?: return
                        tvNegativeButton?.setTextColor(textColor)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The casts throw if the item layout lacks any of the four ids.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProfileIcon: ImageView? = null
        var tvProfileName: TextView? = null
        var tvTitleUserType: TextView? = null
        var clContainer: ConstraintLayout? = null

        init {
            ivProfileIcon = itemView.findViewById<View>(R.id.iv_playlist_icon) as ImageView
            tvProfileName = itemView.findViewById<View>(R.id.tv_profile_name) as TextView
            tvTitleUserType = itemView.findViewById<View>(R.id.tv_title_user_type) as TextView
            clContainer = itemView.findViewById<View>(R.id.cl_container) as ConstraintLayout
        }
    }

    /**
     * Keys on the tag of the view given to the constructor, not on the view passed in: tag "1"
     * recolours tvYes and tag "2" recolours tvNo, white when focused and black when not.
     */
    inner class PopupFocusChangeListener(val view: View, val tvYes: TextView, val tvNo: TextView) :
        View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.tag == "1") {
                    tvYes.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                } else if (view.tag == "2") {
                    tvNo.setTextColor(ResourcesCompat.getColor(context.resources, R.color.white, null))
                }
            } else {
                if (view.tag == "1") {
                    tvYes.setTextColor(ResourcesCompat.getColor(context.resources, R.color.black, null))
                } else if (view.tag == "2") {
                    tvNo.setTextColor(ResourcesCompat.getColor(context.resources, R.color.black, null))
                }
            }
        }
    }
}
