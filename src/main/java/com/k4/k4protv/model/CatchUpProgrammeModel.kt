package com.k4.k4protv.model

/** An EPG programme as stored: [start] and [stop] are XMLTV times ("20240501100000 +0000"). */
class CatchUpProgrammeModel(
    val start: String?,
    val stop: String?,
    val title: String?,
    val description: String?
)
