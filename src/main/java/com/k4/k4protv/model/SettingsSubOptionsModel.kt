package com.k4.k4protv.model

/** One row of a settings list: [key] names the setting the row changes, [value] is what it shows. */
class SettingsSubOptionsModel(
    val title: String,
    val icon: Int, // a drawable
    val key: String,
    var value: String
)
