package com.k4.k4protv.model

/**
 * The import status of one content type of a playlist.
 */
class ImportStatusModel {
    // "live", "movies" or "series"
    var type: String? = null
    // e.g. AppConst.DOWNLOADED_STATUS
    var status: String? = null
}
