/*
 * Turns an inflated activity_view_all_vodactivity_1 tree into a typed holder for a search field
 * with its open and close icons, a title, a no-content label, a shimmer placeholder, a D-pad
 * recycler and a plain View. inflate builds the tree without a parent and hands it to bind, which
 * looks up each child by id in a fixed order and stops at the first one that is absent. The root
 * is cast to ConstraintLayout and stored both as rootView and as layout2, so getRoot() and layout2
 * return the same object.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.k4.k4protv.R;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

/**
 * Typed view holder for R.layout.activity_view_all_vodactivity_1 (the view-all grid of one
 * category). layout2 is the root itself (id layout_2), as in FragmentMasterSearchBinding.
 */
public final class ActivityViewAllVodactivity1Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout containerCloseSearch;

  @NonNull
  public final FrameLayout containerSearchIcon;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final ImageView iconCloseSearch;

  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final TextView noContentFound;

  @NonNull
  public final View posterBGColorPalleteView;

  @NonNull
  public final DpadRecyclerView rvSearchedRecords;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView tvTitle;

  private ActivityViewAllVodactivity1Binding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout containerCloseSearch, @NonNull FrameLayout containerSearchIcon,
      @NonNull EditText etSearch, @NonNull ImageView iconCloseSearch,
      @NonNull ConstraintLayout layout2, @NonNull TextView noContentFound,
      @NonNull View posterBGColorPalleteView, @NonNull DpadRecyclerView rvSearchedRecords,
      @NonNull ImageView searchIcon, @NonNull ShimmerFrameLayout shimmerLayout,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.containerCloseSearch = containerCloseSearch;
    this.containerSearchIcon = containerSearchIcon;
    this.etSearch = etSearch;
    this.iconCloseSearch = iconCloseSearch;
    this.layout2 = layout2;
    this.noContentFound = noContentFound;
    this.posterBGColorPalleteView = posterBGColorPalleteView;
    this.rvSearchedRecords = rvSearchedRecords;
    this.searchIcon = searchIcon;
    this.shimmerLayout = shimmerLayout;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityViewAllVodactivity1Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root comes back detached, so the caller attaches getRoot() itself.
    return bind(inflater.inflate(R.layout.activity_view_all_vodactivity_1, null, false));
  }

  @NonNull
  public static ActivityViewAllVodactivity1Binding bind(@NonNull View rootView) {
    // id is set just before each lookup, so after a break it still names the view that was
    // missing.
    int id = R.id.container_close_search;
    // Each failed lookup breaks out of this labeled block to the error path below, so only a
    // complete set of views reaches the return.
    missingId: {
      FrameLayout containerCloseSearch = ViewBindings.findChildViewById(rootView, id);
      if (containerCloseSearch == null) {
        break missingId;
      }
      id = R.id.container_search_icon;
      FrameLayout containerSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (containerSearchIcon == null) {
        break missingId;
      }
      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }
      id = R.id.icon_close_search;
      ImageView iconCloseSearch = ViewBindings.findChildViewById(rootView, id);
      if (iconCloseSearch == null) {
        break missingId;
      }
      // layout2 is taken from the root rather than looked up. A root that is not a
      // ConstraintLayout throws ClassCastException here, after the first four lookups have already
      // succeeded.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;
      id = R.id.no_content_found;
      TextView noContentFound = ViewBindings.findChildViewById(rootView, id);
      if (noContentFound == null) {
        break missingId;
      }
      id = R.id.posterBGColorPalleteView;
      View posterBGColorPalleteView = ViewBindings.findChildViewById(rootView, id);
      if (posterBGColorPalleteView == null) {
        break missingId;
      }
      id = R.id.rv_searched_records;
      DpadRecyclerView rvSearchedRecords = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchedRecords == null) {
        break missingId;
      }
      id = R.id.search_icon;
      ImageView searchIcon = ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }
      id = R.id.shimmer_layout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }
      // The root is cast again here for rootView, and both casts yield the same object that
      // layout2 holds.
      return new ActivityViewAllVodactivity1Binding((ConstraintLayout) rootView,
          containerCloseSearch, containerSearchIcon, etSearch, iconCloseSearch, layout2,
          noContentFound, posterBGColorPalleteView, rvSearchedRecords, searchIcon, shimmerLayout,
          tvTitle);
    }
    // Example: if et_search is absent, the first two lookups pass, id is set to R.id.et_search and
    // the break fires. getResourceName then turns that id into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
