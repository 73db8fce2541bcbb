package com.k4.k4protv.model

/** A colour theme of the theme list: its name and its colour as "#AARRGGBB". */
class ThemeModel(val themeName: String?, val themeColor: String?)
