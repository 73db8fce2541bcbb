package com.k4.k4protv.model

/** A saved playlist, or the "add_playlist" tile when [type] says so. */
class MultiUserDBModel(
    var name: String? = null,
    var username: String? = null,
    var password: String? = null,
    var magportal: String? = null,
    var loggedInUsing: String? = null,
    var playlistIcon: String? = null,
    var magportal2: String? = null,
    var type: String? = null
)
