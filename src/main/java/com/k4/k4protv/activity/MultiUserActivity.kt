/*
 * Shows the saved playlists in a four-column grid and appends an add tile as the last item. When
 * started with the auto-login extra, it clicks the last saved playlist's tile once the grid is
 * laid out. The dialog-shadow methods only show or hide one overlay view found in onCreate.
 */
package com.k4.k4protv.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.MultiUserAdapter
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * The saved playlists in a grid, with the tile that adds one. Started with [EXTRA_AUTO_LOGIN]
 * after a playlist was added, it logs in to the newest one.
 */
class MultiUserActivity : BaseActivity() {

    private var viewDialogShadow: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_user)
        viewDialogShadow = findViewById(R.id.view_dialog_shadow)
        val users = Common.multiUserDBHandler?.getAllUsers() ?: ArrayList()
        // The count is taken before the add tile is appended, so it counts saved playlists only;
        // the add tile then sits at index playlists.
        val playlists = users.size
        users.add(MultiUserDBModel(type = "add_playlist"))
        val recyclerView = findViewById<RecyclerView>(R.id.rv_multi_user)
        recyclerView.layoutManager = GridLayoutManager(this, 4)
        recyclerView.adapter = MultiUserAdapter(
            this, users, findViewById<ConstraintLayout>(R.id.cl_main_container), findViewById<ImageView>(R.id.iv_logo),
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE),
            getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        )
        // With 3 saved playlists the tiles are 0 to 2 and the add tile is 3, so position 2, the
        // one getAllUsers returns last, is clicked; with none, nothing is clicked.
        if (intent.getBooleanExtra(EXTRA_AUTO_LOGIN, false) && playlists > 0) {
            // post waits for the first layout; before it no view holder exists, and
            // findViewHolderForAdapterPosition returning null makes the click silently skip.
            recyclerView.post {
                recyclerView.findViewHolderForAdapterPosition(playlists - 1)?.itemView?.findViewById<View>(R.id.cl_container)?.performClick()
            }
        }
    }

    /**
     * Both shadow methods do nothing if called before onCreate has found the view.
     */
    fun showShadowBehindDialog() {
        viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideShadowBehindDialog() {
        viewDialogShadow?.visibility = View.GONE
    }

    companion object {
        const val EXTRA_AUTO_LOGIN = "auto_login"
    }
}
