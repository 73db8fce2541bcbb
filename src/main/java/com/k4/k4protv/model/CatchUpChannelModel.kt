package com.k4.k4protv.model

/** A live channel that offers catch-up: its archive keeps [archiveDays] days. */
class CatchUpChannelModel(
    val name: String?,
    val streamId: String?,
    val epgChannelId: String?,
    val archiveDays: Int
)
