package com.k4.k4protv.callback;

/** TMDB's details of a TV show. The screens take it without reading it (their handlers are empty). */
public class TMDBTVShowsInfoCallback {
}
