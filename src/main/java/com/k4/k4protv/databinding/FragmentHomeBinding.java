/*
 * Resolves the fragment_home tree into a typed holder for a slider image with its name, genre and
 * indicator group, a scroll container, and four D-pad rows that each have a heading. inflate
 * builds the tree, adds it to the parent only on request and passes it to bind. bind runs every
 * lookup first and checks the results together, so one missing view fails the whole bind with a
 * message that does not say which id was absent.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.k4.k4protv.R;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

/**
 * Typed view holder for R.layout.fragment_home.
 */
public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View posterBGColorPalleteView;

  @NonNull
  public final ImageView sliderImageView1;

  @NonNull
  public final TextView movieNameTopPics;

  @NonNull
  public final TextView movieGenreTopPics;

  @NonNull
  public final RadioGroup indicatorGroup;

  @NonNull
  public final NestedScrollView scrollRows;

  @NonNull
  public final TextView tvContinueWatching;

  @NonNull
  public final DpadRecyclerView rvMainContent;

  @NonNull
  public final TextView tvTopPicks;

  @NonNull
  public final DpadRecyclerView rvTopPicks;

  @NonNull
  public final TextView tvRecentMovies;

  @NonNull
  public final DpadRecyclerView rvRecentMovies;

  @NonNull
  public final TextView tvRecentSeries;

  @NonNull
  public final DpadRecyclerView rvRecentSeries;

  /**
   * Every argument is positional and many neighbours share a type, so this order must match bind's
   * call. Swapping two TextViews or two DpadRecyclerViews still compiles and binds the wrong view.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View posterBGColorPalleteView,
      @NonNull ImageView sliderImageView1,
      @NonNull TextView movieNameTopPics,
      @NonNull TextView movieGenreTopPics,
      @NonNull RadioGroup indicatorGroup,
      @NonNull NestedScrollView scrollRows,
      @NonNull TextView tvContinueWatching,
      @NonNull DpadRecyclerView rvMainContent,
      @NonNull TextView tvTopPicks,
      @NonNull DpadRecyclerView rvTopPicks,
      @NonNull TextView tvRecentMovies,
      @NonNull DpadRecyclerView rvRecentMovies,
      @NonNull TextView tvRecentSeries,
      @NonNull DpadRecyclerView rvRecentSeries) {
    this.rootView = rootView;
    this.posterBGColorPalleteView = posterBGColorPalleteView;
    this.sliderImageView1 = sliderImageView1;
    this.movieNameTopPics = movieNameTopPics;
    this.movieGenreTopPics = movieGenreTopPics;
    this.indicatorGroup = indicatorGroup;
    this.scrollRows = scrollRows;
    this.tvContinueWatching = tvContinueWatching;
    this.rvMainContent = rvMainContent;
    this.tvTopPicks = tvTopPicks;
    this.rvTopPicks = rvTopPicks;
    this.tvRecentMovies = tvRecentMovies;
    this.rvRecentMovies = rvRecentMovies;
    this.tvRecentSeries = tvRecentSeries;
    this.rvRecentSeries = rvRecentSeries;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params from it, and addView below does the
    // attaching. If attachToParent is true while parent is null, addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Every lookup runs even after an earlier one has returned null. Each variable's declared type
    // fixes the generic cast, so a view of another type throws ClassCastException on its own
    // assignment.
    View posterBGColorPalleteView = ViewBindings.findChildViewById(rootView, R.id.posterBGColorPalleteView);
    ImageView sliderImageView1 = ViewBindings.findChildViewById(rootView, R.id.slider_image_view_1);
    TextView movieNameTopPics = ViewBindings.findChildViewById(rootView, R.id.movie_name_top_pics);
    TextView movieGenreTopPics = ViewBindings.findChildViewById(rootView, R.id.movie_genre_top_pics);
    RadioGroup indicatorGroup = ViewBindings.findChildViewById(rootView, R.id.indicator_group);
    NestedScrollView scrollRows = ViewBindings.findChildViewById(rootView, R.id.scroll_rows);
    TextView tvContinueWatching = ViewBindings.findChildViewById(rootView, R.id.tv_continue_watching);
    DpadRecyclerView rvMainContent = ViewBindings.findChildViewById(rootView, R.id.rv_main_content);
    TextView tvTopPicks = ViewBindings.findChildViewById(rootView, R.id.tv_top_picks);
    DpadRecyclerView rvTopPicks = ViewBindings.findChildViewById(rootView, R.id.rv_top_picks);
    TextView tvRecentMovies = ViewBindings.findChildViewById(rootView, R.id.tv_recent_movies);
    DpadRecyclerView rvRecentMovies = ViewBindings.findChildViewById(rootView, R.id.rv_recent_movies);
    TextView tvRecentSeries = ViewBindings.findChildViewById(rootView, R.id.tv_recent_series);
    DpadRecyclerView rvRecentSeries = ViewBindings.findChildViewById(rootView, R.id.rv_recent_series);
    // A single null among the fourteen results is enough to fail. The message names only the
    // layout, so finding the absent id means checking each lookup above.
    if (posterBGColorPalleteView == null || sliderImageView1 == null || movieNameTopPics == null || movieGenreTopPics == null || indicatorGroup == null || scrollRows == null || tvContinueWatching == null || rvMainContent == null || tvTopPicks == null || rvTopPicks == null || tvRecentMovies == null || rvRecentMovies == null || tvRecentSeries == null || rvRecentSeries == null) {
      throw new NullPointerException("Missing required view in fragment_home");
    }
    // The root is cast only after all children are found, so a root that is not a ConstraintLayout
    // throws ClassCastException here rather than the NullPointerException above.
    return new FragmentHomeBinding((ConstraintLayout) rootView, posterBGColorPalleteView, sliderImageView1, movieNameTopPics, movieGenreTopPics, indicatorGroup, scrollRows, tvContinueWatching, rvMainContent, tvTopPicks, rvTopPicks, tvRecentMovies, rvRecentMovies, tvRecentSeries, rvRecentSeries);
  }
}
