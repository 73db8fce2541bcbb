package com.k4.k4protv.activity

import android.os.Bundle
import com.k4.k4protv.R

/**
 * The launcher: shows the app's logo.
 */
class RoutingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_routing)
    }
}
