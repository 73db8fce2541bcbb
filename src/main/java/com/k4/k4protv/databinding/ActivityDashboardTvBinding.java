/*
 * Holds typed references to the views of the dashboard TV layout, whose root is a
 * ConstraintLayout. inflate builds the view tree without a parent and hands it to bind. bind looks
 * up each child by id, throws if any is absent, and passes them all to the private constructor.
 * The root returned by getRoot is not attached anywhere, so the caller must add it to a window or
 * container before the fields show anything.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.k4.k4protv.R;

/**
 * Typed view holder for R.layout.activity_dashboard_tv.
 */
public final class ActivityDashboardTvBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View posterBGColorPalleteView;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final LinearLayout containerHeader;

  @NonNull
  public final TextView tabHome;

  @NonNull
  public final TextView tabMovies;

  @NonNull
  public final TextView tabSeries;

  @NonNull
  public final TextView tabSearch;

  @NonNull
  public final CardView cvProfile;

  @NonNull
  public final ViewPager2 viewPager2;

  @NonNull
  public final FrameLayout profileContainer;

  /**
   * Private, so bind is the only way to build one, and every field has already passed its null
   * check.
   */
  private ActivityDashboardTvBinding(@NonNull ConstraintLayout rootView,
      @NonNull View posterBGColorPalleteView, @NonNull ImageView ivLogo,
      @NonNull LinearLayout containerHeader, @NonNull TextView tabHome,
      @NonNull TextView tabMovies, @NonNull TextView tabSeries, @NonNull TextView tabSearch,
      @NonNull CardView cvProfile, @NonNull ViewPager2 viewPager2,
      @NonNull FrameLayout profileContainer) {
    this.rootView = rootView;
    this.posterBGColorPalleteView = posterBGColorPalleteView;
    this.ivLogo = ivLogo;
    this.containerHeader = containerHeader;
    this.tabHome = tabHome;
    this.tabMovies = tabMovies;
    this.tabSeries = tabSeries;
    this.tabSearch = tabSearch;
    this.cvProfile = cvProfile;
    this.viewPager2 = viewPager2;
    this.profileContainer = profileContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // The same view that was passed to bind, as a ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ActivityDashboardTvBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and attachToRoot false, the root gets no LayoutParams from a parent here, and
    // the tree stays detached until the caller adds it.
    return bind(inflater.inflate(R.layout.activity_dashboard_tv, null, false));
  }

  @NonNull
  public static ActivityDashboardTvBinding bind(@NonNull View rootView) {
    // findChildViewById searches the whole subtree below rootView, so these views may sit at any
    // depth rather than only as direct children.
    View posterBGColorPalleteView = ViewBindings.findChildViewById(rootView, R.id.posterBGColorPalleteView);
    ImageView ivLogo = ViewBindings.findChildViewById(rootView, R.id.iv_logo);
    LinearLayout containerHeader = ViewBindings.findChildViewById(rootView, R.id.container_header);
    TextView tabHome = ViewBindings.findChildViewById(rootView, R.id.tab_home);
    TextView tabMovies = ViewBindings.findChildViewById(rootView, R.id.tab_movies);
    TextView tabSeries = ViewBindings.findChildViewById(rootView, R.id.tab_series);
    TextView tabSearch = ViewBindings.findChildViewById(rootView, R.id.tab_search);
    CardView cvProfile = ViewBindings.findChildViewById(rootView, R.id.cv_profile);
    ViewPager2 viewPager2 = ViewBindings.findChildViewById(rootView, R.id.view_pager2);
    FrameLayout profileContainer = ViewBindings.findChildViewById(rootView, R.id.profile_container);
    // If the layout lacks any of these ids, bind fails here with the layout name instead of
    // leaving a null field.
    if (posterBGColorPalleteView == null || ivLogo == null || containerHeader == null
        || tabHome == null || tabMovies == null || tabSeries == null || tabSearch == null
        || cvProfile == null || viewPager2 == null || profileContainer == null) {
      throw new NullPointerException("Missing required view in activity_dashboard_tv");
    }
    // The unchecked cast throws ClassCastException if bind is given a root that is not a
    // ConstraintLayout.
    return new ActivityDashboardTvBinding((ConstraintLayout) rootView, posterBGColorPalleteView,
        ivLogo, containerHeader, tabHome, tabMovies, tabSeries, tabSearch, cvProfile, viewPager2,
        profileContainer);
  }
}
