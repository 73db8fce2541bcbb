package com.k4.k4protv.activity

import androidx.appcompat.app.AppCompatActivity

/**
 * The base of every screen of the app.
 */
open class BaseActivity : AppCompatActivity()
