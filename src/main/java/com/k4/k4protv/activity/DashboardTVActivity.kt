package com.k4.k4protv.activity

/**
 * The dashboard of the logged-in playlist.
 */
class DashboardTVActivity : BaseActivity()
