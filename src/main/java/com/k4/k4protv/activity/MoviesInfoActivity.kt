package com.k4.k4protv.activity

/**
 * The info screen of one movie (started with the movie's extras, as MasterSearchAdapter and
 * AllMoviesAdapter pass them).
 */
class MoviesInfoActivity : BaseActivity()
