package com.k4.k4protv.activity

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import com.k4.k4protv.R
import com.k4.k4protv.utils.AppConst

/**
 * The live player, a plain stand-in: the platform VideoView plays the channel's stream from the
 * panel (Player API live URL) and the screen shows the channel's name and that URL. Extras:
 * "channel_name", "streamID" (and "channel_icon", "categoryID", not shown). Back closes it.
 */
class LiveTVChannelPlayerActivityIJK : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv_channel_player)
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        var server = prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: ""
        // Without the trailing slash, the server address and "live/" would run together in the
        // URL.
        if (!server.endsWith("/")) server += "/"
        // The Player API live path is server/live/username/password/streamID.ts. A missing
        // credential or extra is written into it as the text "null".
        val url = server + "live/" + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/" +
            prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/" + intent.getStringExtra("streamID") + ".ts"
        findViewById<TextView>(R.id.tv_channel_name).text = intent.getStringExtra("channel_name")
        findViewById<TextView>(R.id.tv_stream_url).text = url
        // The same URL is shown on screen and played, so what is displayed is exactly what the
        // player opens.
        findViewById<VideoView>(R.id.video_view).apply {
            setVideoURI(Uri.parse(url))
            start()
        }
    }
}
