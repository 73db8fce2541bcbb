package com.k4.k4protv.activity

/**
 * Downloads the logged-in playlist's content into the local database.
 */
class ImportDataActivity : BaseActivity()
