package com.k4.k4protv.activity

/** The TV guide's categories: a placeholder until the TV guide (epg branch) brings the screen. */
class TVGuideCategoriesActivity : BaseActivity()
