/*
 * Resolves the fragment_profile tree into a typed holder for seven ConstraintLayout rows, six
 * icons, eight tv labels, the empty_announcements text, an announcements recycler and a shimmer
 * placeholder. inflate builds the tree, attaches it only if asked and passes it to bind. bind
 * casts the root to LinearLayout and resolves all 24 children through required, left to right in
 * argument order. The first absent id in that order stops binding with a NullPointerException that
 * names it.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.k4.k4protv.R;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed view holder for R.layout.fragment_profile:
 * each public field is non-null once bind() succeeds.
 */
public final class FragmentProfileBinding {
  /**
   * This is the view passed to bind, cast to LinearLayout, and getRoot returns it unchanged.
   */
  @NotNull
  private final LinearLayout rootView;

  @NotNull
  public final ConstraintLayout clCatchup;

  @NotNull
  public final ConstraintLayout clMultiscreen;

  @NotNull
  public final ConstraintLayout clProfileName;

  @NotNull
  public final ConstraintLayout clRefreshContent;

  @NotNull
  public final ConstraintLayout clSettings;

  @NotNull
  public final ConstraintLayout clSwitchPlaylist;

  @NotNull
  public final ConstraintLayout clTvGuide;

  @NotNull
  public final TextView emptyAnnouncements;

  @NotNull
  public final ImageView ivCatchup;

  @NotNull
  public final ImageView ivGuide;

  @NotNull
  public final ImageView ivMultiscreen;

  @NotNull
  public final ImageView ivMyAccount;

  @NotNull
  public final ImageView ivSettings;

  @NotNull
  public final ImageView ivSwitchPlaylist;

  /**
   * This class only exposes the recycler, emptyAnnouncements and shimmerLayout, and it sets no
   * visibility on any of them.
   */
  @NotNull
  public final DpadRecyclerView rvAnnouncements;

  @NotNull
  public final ShimmerFrameLayout shimmerLayout;

  @NotNull
  public final TextView tvCatchup;

  @NotNull
  public final TextView tvGuide;

  @NotNull
  public final TextView tvMultiscreen;

  @NotNull
  public final TextView tvMyAccount;

  @NotNull
  public final TextView tvProfileName;

  @NotNull
  public final TextView tvSettings;

  @NotNull
  public final TextView tvSwitchPlaylist;

  /**
   * The version label is bound like the other labels, and this class never writes text to it.
   */
  @NotNull
  public final TextView tvVersion;

  /**
   * Parameters are positional and many share a type: seven ConstraintLayouts, six ImageViews and
   * nine TextViews. The order here and in bind must stay aligned, because a swap compiles and
   * binds the wrong view.
   */
  private FragmentProfileBinding(@NotNull LinearLayout rootView, @NotNull ConstraintLayout clCatchup, @NotNull ConstraintLayout clMultiscreen, @NotNull ConstraintLayout clProfileName, @NotNull ConstraintLayout clRefreshContent, @NotNull ConstraintLayout clSettings, @NotNull ConstraintLayout clSwitchPlaylist, @NotNull ConstraintLayout clTvGuide, @NotNull TextView emptyAnnouncements, @NotNull ImageView ivCatchup, @NotNull ImageView ivGuide, @NotNull ImageView ivMultiscreen, @NotNull ImageView ivMyAccount, @NotNull ImageView ivSettings, @NotNull ImageView ivSwitchPlaylist, @NotNull DpadRecyclerView rvAnnouncements, @NotNull ShimmerFrameLayout shimmerLayout, @NotNull TextView tvCatchup, @NotNull TextView tvGuide, @NotNull TextView tvMultiscreen, @NotNull TextView tvMyAccount, @NotNull TextView tvProfileName, @NotNull TextView tvSettings, @NotNull TextView tvSwitchPlaylist, @NotNull TextView tvVersion) {
    this.rootView = rootView;
    this.clCatchup = clCatchup;
    this.clMultiscreen = clMultiscreen;
    this.clProfileName = clProfileName;
    this.clRefreshContent = clRefreshContent;
    this.clSettings = clSettings;
    this.clSwitchPlaylist = clSwitchPlaylist;
    this.clTvGuide = clTvGuide;
    this.emptyAnnouncements = emptyAnnouncements;
    this.ivCatchup = ivCatchup;
    this.ivGuide = ivGuide;
    this.ivMultiscreen = ivMultiscreen;
    this.ivMyAccount = ivMyAccount;
    this.ivSettings = ivSettings;
    this.ivSwitchPlaylist = ivSwitchPlaylist;
    this.rvAnnouncements = rvAnnouncements;
    this.shimmerLayout = shimmerLayout;
    this.tvCatchup = tvCatchup;
    this.tvGuide = tvGuide;
    this.tvMultiscreen = tvMultiscreen;
    this.tvMyAccount = tvMyAccount;
    this.tvProfileName = tvProfileName;
    this.tvSettings = tvSettings;
    this.tvSwitchPlaylist = tvSwitchPlaylist;
    this.tvVersion = tvVersion;
  }

  @NotNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NotNull
  public static FragmentProfileBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies the root's layout params. If attachToParent is true while parent is
    // null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child; a missing one fails with NullPointerException naming its id. */
  @NotNull
  public static FragmentProfileBinding bind(@NotNull View rootView) {
    // Example: a layout missing iv_guide fails on the tenth call after nine successful lookups,
    // and nothing is constructed. A root that is not a LinearLayout fails earlier, at the cast,
    // before any lookup runs.
    return new FragmentProfileBinding((LinearLayout) rootView,
        required(rootView, R.id.cl_catchup),
        required(rootView, R.id.cl_multiscreen),
        required(rootView, R.id.cl_profile_name),
        required(rootView, R.id.cl_refresh_content),
        required(rootView, R.id.cl_settings),
        required(rootView, R.id.cl_switch_playlist),
        required(rootView, R.id.cl_tv_guide),
        required(rootView, R.id.empty_announcements),
        required(rootView, R.id.iv_catchup),
        required(rootView, R.id.iv_guide),
        required(rootView, R.id.iv_multiscreen),
        required(rootView, R.id.iv_my_account),
        required(rootView, R.id.iv_settings),
        required(rootView, R.id.iv_switch_playlist),
        required(rootView, R.id.rv_announcements),
        required(rootView, R.id.shimmer_layout),
        required(rootView, R.id.tv_catchup),
        required(rootView, R.id.tv_guide),
        required(rootView, R.id.tv_multiscreen),
        required(rootView, R.id.tv_my_account),
        required(rootView, R.id.tv_profile_name),
        required(rootView, R.id.tv_settings),
        required(rootView, R.id.tv_switch_playlist),
        required(rootView, R.id.tv_version));
  }

  /**
   * T is inferred from the constructor parameter the result feeds into, so a present view of the
   * wrong type throws ClassCastException in bind. View.findViewById also matches the root itself
   * if the root carries the id.
   */
  private static <T extends View> T required(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
