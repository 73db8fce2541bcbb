package com.k4.k4protv.player

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import android.widget.VideoView
import com.k4.k4protv.R
import com.k4.k4protv.activity.BaseActivity

/**
 * Stand-in for the app's native player (a renderer not available here): a plain screen that
 * shows what it would play, its title and URL, in the platform's VideoView.
 */
class SmartersPlayerIJK : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player_stand_in)
        // A missing URL becomes an empty string, so Uri.parse never receives null, which would
        // throw.
        val url = intent.getStringExtra(EXTRA_URL) ?: ""
        findViewById<TextView>(R.id.tv_player_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        findViewById<TextView>(R.id.tv_player_url).text = url
        // start() may be called before the video is prepared: VideoView remembers the request and
        // plays once it is ready.
        findViewById<VideoView>(R.id.video_view).apply {
            setVideoURI(Uri.parse(url))
            start()
        }
    }

    /** An episode chosen from the player's own episode list: the stand-in shows its title. */
    fun playSeriesFromEpisodesAdapter(episodeId: String, episodeName: String) {
        // Only the title changes here, and the video already playing keeps playing.
        findViewById<TextView>(R.id.tv_player_title).text = episodeName
    }

    companion object {
        /**
         * Intent extra keys: senders must use these exact strings or onCreate reads nothing.
         */
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"
        const val EXTRA_TYPE = "type"
        const val EXTRA_STREAM_ID = "stream_id"
    }
}
