/*
 * Plays live channels in four slots. onCreate loads one channel list that every slot shares and
 * wires each slot's click to chooseChannel with that slot's index. chooseChannel offers the
 * channel names in a dialog. play checks billing first, then shows the chosen channel in its
 * slot's labels and VideoView. The slots and the channel list must be set in onCreate before any
 * click can reach play.
 */
package com.k4.k4protv.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.k4.k4protv.R
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * Multiscreen: four player slots, each playing a live channel of the playlist chosen for it (OK
 * on a slot offers the channels). Each slot is a stand-in player, as SmartersPlayerIJK: the
 * platform's VideoView with the channel's name and URL. The slot CHANNEL_NUM takes the focus first.
 */
class MultiScreenIJKActivity : BaseActivity() {

    private var slots: List<View> = emptyList()
    private var channels = ArrayList<LiveStreamsDBModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_screen)
        // A null database handler gives an empty list, so every later slot click shows the
        // no-channels toast instead of a dialog.
        channels = Common.liveStreamDBHandler?.getAllLiveStreasWithCategoryId(LiveStreamDBHandler.CATEGORY_ID_LAST_ADDED, "live", false)
            ?: ArrayList()
        slots = listOf(R.id.slot_1, R.id.slot_2, R.id.slot_3, R.id.slot_4).map { findViewById(it) }
        slots.forEachIndexed { index, slot -> slot.setOnClickListener { chooseChannel(index) } }
        // The extra picks which slot to focus and is 0 when absent; getOrNull makes an
        // out-of-range value such as 4 or -1 focus nothing.
        slots.getOrNull(intent.getIntExtra(CHANNEL_NUM, 0))?.requestFocus()
    }

    private fun chooseChannel(slot: Int) {
        if (channels.isEmpty()) {
            Common.showToast(this, getString(R.string.multiscreen_no_channels))
            return
        }
        AlertDialog.Builder(this).setTitle(R.string.multiscreen_choose_channel)
            .setItems(channels.map { it.name ?: "" }.toTypedArray()) { _, which -> play(slot, channels[which]) }
            .show()
    }

    private fun play(slot: Int, channel: LiveStreamsDBModel) {
        // When AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff is set and Common.getBillingP on the
        // billing preferences is not true, the purchase screen opens and the slot keeps what it
        // was showing.
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (Common.getBillingP(getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)) != true) {
                startActivity(Intent(this, APPInPurchaseActivity::class.java))
                return
            }
        }
        // The slot index comes from forEachIndexed in onCreate, so it is always 0 to 3.
        val view = slots[slot]
        val url = Common.liveStreamUrl(this, channel.streamId)
        view.findViewById<TextView>(R.id.tv_slot_title).text = channel.name
        view.findViewById<TextView>(R.id.tv_slot_url).text = url
        view.findViewById<VideoView>(R.id.video_view_slot).apply {
            setVideoURI(Uri.parse(url))
            start()
        }
    }

    companion object {
        const val CHANNEL_NUM = "CHANNEL_NUM"
    }
}
