package com.k4.k4protv.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.k4.k4protv.R
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ParentalCodeKeyListener
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.MyCustomEditText
import com.k4.k4protv.utils.SmartersLog
import kotlinx.coroutines.launch

/**
 * The dashboard's Home page: continue watching, the top picks, the recently added movies and
 * series.
 */
class HomeFragment : Fragment() {

    fun notifyTopPicksAdapter(position: String?) {
    }

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {
    }

    fun notifyContinueWatchingAdapter() {
    }

    fun notifyContinueWatchingAdapterFavorites(position: Int) {
    }

    fun setFocusOnContinueWatchingRecyclerview() {
    }

    fun removeContinueWatchingSection() {
    }

    fun onReceiveRowIndex(rowIndex: Int) {
    }

    // Parental PIN
    // The database of the PIN check (the Home rewrite may set it too: keep one declaration)
    var liveStreamDBHandlerFragment: LiveStreamDBHandler? = Common.liveStreamDBHandler

    /**
     * Opens the top pick at [position] (AppConst.homeFragmentPosterList). One of an adult category
     * (AppConst.adultCategoryIDList) is locked: it asks for the parental PIN first.
     */
    fun openTopPick(position: Int) {
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        val type = if (item.type == "movie" || item.type == "movies" || item.type == "vod") "movie" else "series"
        val open = { if (type == "movie") watchNowButtonClickedForMovie(position) else watchNowButtonClickedForSeries(position) }
        if (AppConst.adultCategoryIDList.any { it?.categoryID == item.categoryID }) {
            (activity as? DashboardTVActivity)?.checkParentalPinBeforeOpening(open) {
                CustomDialogAskParentalPin(requireActivity(), type, position).show()
            }
        } else {
            open()
        }
    }

    /** Plays the top pick at [position], a movie, in the player (after the purchase switch). */
    fun watchNowButtonClickedForMovie(position: Int) {
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        if (!purchased()) return
        val movie = LiveStreamsDBModel().apply {
            name = item.name
            streamId = item.streamID
            streamType = item.type
            streamIcon = item.cover
            categoryId = item.categoryID
            contaiinerExtension = item.containerExtension
            num = item.num?.toString()
            url = item.url
            genre = item.genre
            ratingFromTen = item.rating
            adult = item.adult
        }
        Common.setVodList(arrayListOf(movie))
        Common.playWithPlayerVOD(context, "", item.streamID, item.type, item.containerExtension, item.num?.toString(), item.name, item.url, 0)
    }

    /** Plays the first episode of the top pick at [position], a series, from the panel's series info. */
    fun watchNowButtonClickedForSeries(position: Int) {
        val item = AppConst.homeFragmentPosterList.getOrNull(position) ?: return
        if (!purchased()) return
        val c = context ?: return
        val presenter = SeriesPresenter(c, FirstEpisodePlayer(item.name))
        if (Common.getCurrentAPPType(c) == AppConst.TYPE_ONESTREAM_API) {
            presenter.getSeriesEpisodeInfoOneStream(item.streamID, Common.getOneStreamToken(c))
        } else {
            val prefs = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            presenter.getSeriesEpisode(prefs.getString(AppConst.LOGIN_PREF_USERNAME, ""), prefs.getString(AppConst.LOGIN_PREF_PASSWORD, ""), item.streamID)
        }
    }

    /** The purchase switch, as on the other play paths: unpaid opens the purchase screen. */
    private fun purchased(): Boolean {
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            val dashboard = activity as? DashboardTVActivity ?: return false
            if (!Common.getBillingP(dashboard.billingSharedPreference)!!) {
                startActivity(Intent(dashboard, APPInPurchaseActivity::class.java))
                return false
            }
        }
        return true
    }

    /** Plays the first episode of a series' info (Player API: episodes by season; 1-Stream: a list). */
    inner class FirstEpisodePlayer(private val seriesName: String?) : SeriesInterface {
        override fun getSeriesEpisodeInfo(response: JsonElement?) = play(response, "container_extension")
        override fun getSeriesEpisodeInfoOneStream(response: JsonElement?) = play(response, "containerExtension")

        private fun play(response: JsonElement?, extensionKey: String) {
            val episodes = (response as? JsonObject)?.get("episodes") ?: return
            val first = (if (episodes.isJsonArray) episodes.asJsonArray.firstOrNull()
                else (episodes as? JsonObject)?.entrySet()?.firstOrNull()?.value?.takeIf { it.isJsonArray }?.asJsonArray?.firstOrNull())
                as? JsonObject ?: return
            fun text(key: String) = first.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            Common.playWithPlayerSeries(context ?: return, "", text("id"), "series", text(extensionKey), "0", text("title") ?: seriesName, null, null)
        }

        override fun atStart() {}
        override fun onFinish() {}
        override fun onFailed(errorMessage: String?) = seriesError(errorMessage)
        override fun seriesError(error: String?) = SmartersLog.e("Home screen", "series info not loaded: $error")
        override fun seriesErrorOneStream(error: String?) = seriesError(error)
    }

    /**
     * The 4-digit parental PIN prompt of a locked item: Save checks the PIN (checkParentalPin);
     * Back follows the fields' listeners, the dialog itself ignores it.
     */
    inner class CustomDialogAskParentalPin(val c: Activity, val type: String?, val position: Int?) : Dialog(c) {
        lateinit var et1: MyCustomEditText
        lateinit var et2: MyCustomEditText
        lateinit var et3: MyCustomEditText
        lateinit var et4: MyCustomEditText
        lateinit var btnSave: View

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_dialog_ask_parental_pin)
            et1 = findViewById(R.id.et_1)
            et2 = findViewById(R.id.et_2)
            et3 = findViewById(R.id.et_3)
            et4 = findViewById(R.id.et_4)
            btnSave = findViewById(R.id.btn_save)
            et1.myEditTextListener = FirstPinFieldListener(this)
            et2.myEditTextListener = SecondPinFieldListener(this)
            et3.myEditTextListener = ThirdPinFieldListener(this)
            et4.myEditTextListener = FourthPinFieldListener(this)
            setOnKeyListener(ParentalCodeKeyListener())
            btnSave.setOnClickListener {
                val username = c.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
                val pin = "${et1.text}${et2.text}${et3.text}${et4.text}"
                lifecycleScope.launch { checkParentalPin(pin, this@CustomDialogAskParentalPin, this@HomeFragment, username) }
            }
            et1.requestFocus()
        }
    }
}
