/*
 * Binds the views of the fragment_master_search layout into one object of final, typed fields, so
 * code that shows this layout can reach each widget directly. An inflate overload creates the
 * layout and forwards its root to bind; bind can also be called directly on a root that is already
 * inflated. bind resolves twenty-five child ids one after another, and the first id with no
 * matching view ends the search with a NullPointerException that names it. Only a complete set of
 * views reaches the private constructor, which copies the references into fields that never change
 * afterwards.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.k4.k4protv.R;
import com.k4.k4protv.utils.SpeechOrbViewCustom;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

public final class FragmentMasterSearchBinding {
  /**
   * Outermost view of the layout, exposed through getRoot. bind stores the same reference in
   * layout2 as well.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * None of these fields can hold null, since bind reaches the constructor only after finding
   * every required view.
   */
  @NonNull
  public final LinearLayout containerNoContent;

  @NonNull
  public final ConstraintLayout containerPrograms;

  @NonNull
  public final LinearLayout containerProgramsDescription;

  @NonNull
  public final LinearLayout containerTabs;

  @NonNull
  public final EditText etSearch;

  /**
   * This field is the root itself, cast to ConstraintLayout, not a child found by id. It is
   * therefore identical to getRoot().
   */
  @NonNull
  public final ConstraintLayout layout2;

  @NonNull
  public final View palleteOverlayView;

  @NonNull
  public final View palleteShadowOverlay;

  @NonNull
  public final SeekBar pbRecentWatch;

  @NonNull
  public final View posterBGColorPalleteView;

  @NonNull
  public final DpadRecyclerView rvProgramChannel;

  @NonNull
  public final DpadRecyclerView rvPrograms;

  @NonNull
  public final DpadRecyclerView rvSearchedRecordsLive;

  @NonNull
  public final DpadRecyclerView rvSearchedRecordsMovies;

  @NonNull
  public final DpadRecyclerView rvSearchedRecordsSeries;

  @NonNull
  public final SpeechOrbViewCustom searchOrb;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  @NonNull
  public final TextView tabbLive;

  @NonNull
  public final TextView tabbMovies;

  @NonNull
  public final TextView tabbPrograms;

  @NonNull
  public final TextView tabbSeries;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvEmptyTitle;

  @NonNull
  public final TextView tvProgramNameRightSide;

  @NonNull
  public final TextView tvProgramStartDateRight;

  @NonNull
  public final TextView tvProgramStopDateRight;

  /**
   * Private, so bind is the single way to build an instance; it assigns the already checked views
   * unchanged.
   */
  private FragmentMasterSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout containerNoContent, @NonNull ConstraintLayout containerPrograms,
      @NonNull LinearLayout containerProgramsDescription, @NonNull LinearLayout containerTabs,
      @NonNull EditText etSearch, @NonNull ConstraintLayout layout2, @NonNull View palleteOverlayView,
      @NonNull View palleteShadowOverlay, @NonNull SeekBar pbRecentWatch,
      @NonNull View posterBGColorPalleteView, @NonNull DpadRecyclerView rvProgramChannel,
      @NonNull DpadRecyclerView rvPrograms, @NonNull DpadRecyclerView rvSearchedRecordsLive,
      @NonNull DpadRecyclerView rvSearchedRecordsMovies,
      @NonNull DpadRecyclerView rvSearchedRecordsSeries, @NonNull SpeechOrbViewCustom searchOrb,
      @NonNull ShimmerFrameLayout shimmerLayout, @NonNull TextView tabbLive,
      @NonNull TextView tabbMovies, @NonNull TextView tabbPrograms, @NonNull TextView tabbSeries,
      @NonNull TextView tvDescription, @NonNull TextView tvEmptyTitle,
      @NonNull TextView tvProgramNameRightSide, @NonNull TextView tvProgramStartDateRight,
      @NonNull TextView tvProgramStopDateRight) {
    this.rootView = rootView;
    this.containerNoContent = containerNoContent;
    this.containerPrograms = containerPrograms;
    this.containerProgramsDescription = containerProgramsDescription;
    this.containerTabs = containerTabs;
    this.etSearch = etSearch;
    this.layout2 = layout2;
    this.palleteOverlayView = palleteOverlayView;
    this.palleteShadowOverlay = palleteShadowOverlay;
    this.pbRecentWatch = pbRecentWatch;
    this.posterBGColorPalleteView = posterBGColorPalleteView;
    this.rvProgramChannel = rvProgramChannel;
    this.rvPrograms = rvPrograms;
    this.rvSearchedRecordsLive = rvSearchedRecordsLive;
    this.rvSearchedRecordsMovies = rvSearchedRecordsMovies;
    this.rvSearchedRecordsSeries = rvSearchedRecordsSeries;
    this.searchOrb = searchOrb;
    this.shimmerLayout = shimmerLayout;
    this.tabbLive = tabbLive;
    this.tabbMovies = tabbMovies;
    this.tabbPrograms = tabbPrograms;
    this.tabbSeries = tabbSeries;
    this.tvDescription = tvDescription;
    this.tvEmptyTitle = tvEmptyTitle;
    this.tvProgramNameRightSide = tvProgramNameRightSide;
    this.tvProgramStartDateRight = tvProgramStartDateRight;
    this.tvProgramStopDateRight = tvProgramStopDateRight;
  }

  /**
   * Gives back the view bind received, cast to ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): no container, no attaching. The root's layout_
   * attributes are dropped because there is no parent to build params from.
   */
  @NonNull
  public static FragmentMasterSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMasterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false to the inflater, so a given parent only supplies layout params here.
    // Attaching manually below means bind always gets the layout's root; the inflater would return
    // the parent if it attached.
    View root = inflater.inflate(R.layout.fragment_master_search, parent, false);
    // With attachToParent true, a null parent makes addView throw a NullPointerException, so
    // callers must supply a parent in that case.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attachment, so a missing view is reported with the root already added
    // to parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMasterSearchBinding bind(@NonNull View rootView) {
    // Updated before every lookup; when a lookup fails, this is the value the error message
    // reports.
    int id;
    // A failed lookup breaks out of this labelled block, and success returns from within it. Only
    // the failure path reaches the statements after the block.
    missingId: {
      id = R.id.container_no_content;
      // findChildViewById looks below rootView and yields null when no view has the id; each null
      // check sends control to the error path.
      LinearLayout containerNoContent = ViewBindings.findChildViewById(rootView, id);
      if (containerNoContent == null) {
        break missingId;
      }

      id = R.id.container_programs;
      ConstraintLayout containerPrograms = ViewBindings.findChildViewById(rootView, id);
      if (containerPrograms == null) {
        break missingId;
      }

      id = R.id.container_programs_description;
      LinearLayout containerProgramsDescription = ViewBindings.findChildViewById(rootView, id);
      if (containerProgramsDescription == null) {
        break missingId;
      }

      id = R.id.container_tabs;
      LinearLayout containerTabs = ViewBindings.findChildViewById(rootView, id);
      if (containerTabs == null) {
        break missingId;
      }

      id = R.id.et_search;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      // Not a lookup: the root is reused. This cast is reached only after the first five lookups
      // succeed, so a root of another type fails here with ClassCastException.
      ConstraintLayout layout2 = (ConstraintLayout) rootView;

      id = R.id.palleteOverlayView;
      View palleteOverlayView = ViewBindings.findChildViewById(rootView, id);
      if (palleteOverlayView == null) {
        break missingId;
      }

      id = R.id.palleteShadowOverlay;
      View palleteShadowOverlay = ViewBindings.findChildViewById(rootView, id);
      if (palleteShadowOverlay == null) {
        break missingId;
      }

      id = R.id.pb_recent_watch;
      SeekBar pbRecentWatch = ViewBindings.findChildViewById(rootView, id);
      if (pbRecentWatch == null) {
        break missingId;
      }

      id = R.id.posterBGColorPalleteView;
      View posterBGColorPalleteView = ViewBindings.findChildViewById(rootView, id);
      if (posterBGColorPalleteView == null) {
        break missingId;
      }

      id = R.id.rv_program_channel;
      DpadRecyclerView rvProgramChannel = ViewBindings.findChildViewById(rootView, id);
      if (rvProgramChannel == null) {
        break missingId;
      }

      id = R.id.rv_programs;
      DpadRecyclerView rvPrograms = ViewBindings.findChildViewById(rootView, id);
      if (rvPrograms == null) {
        break missingId;
      }

      id = R.id.rv_searched_records_live;
      DpadRecyclerView rvSearchedRecordsLive = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchedRecordsLive == null) {
        break missingId;
      }

      id = R.id.rv_searched_records_movies;
      DpadRecyclerView rvSearchedRecordsMovies = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchedRecordsMovies == null) {
        break missingId;
      }

      id = R.id.rv_searched_records_series;
      DpadRecyclerView rvSearchedRecordsSeries = ViewBindings.findChildViewById(rootView, id);
      if (rvSearchedRecordsSeries == null) {
        break missingId;
      }

      id = R.id.search_orb;
      // The variable's declared type forces a run-time type check. A view with this id but of a
      // different class throws ClassCastException instead of returning null.
      SpeechOrbViewCustom searchOrb = ViewBindings.findChildViewById(rootView, id);
      if (searchOrb == null) {
        break missingId;
      }

      id = R.id.shimmer_layout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      id = R.id.tabb_live;
      TextView tabbLive = ViewBindings.findChildViewById(rootView, id);
      if (tabbLive == null) {
        break missingId;
      }

      id = R.id.tabb_movies;
      TextView tabbMovies = ViewBindings.findChildViewById(rootView, id);
      if (tabbMovies == null) {
        break missingId;
      }

      id = R.id.tabb_programs;
      TextView tabbPrograms = ViewBindings.findChildViewById(rootView, id);
      if (tabbPrograms == null) {
        break missingId;
      }

      id = R.id.tabb_series;
      TextView tabbSeries = ViewBindings.findChildViewById(rootView, id);
      if (tabbSeries == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_empty_title;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      id = R.id.tv_program_name_right_side;
      TextView tvProgramNameRightSide = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramNameRightSide == null) {
        break missingId;
      }

      id = R.id.tv_program_start_date_right;
      TextView tvProgramStartDateRight = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramStartDateRight == null) {
        break missingId;
      }

      id = R.id.tv_program_stop_date_right;
      TextView tvProgramStopDateRight = ViewBindings.findChildViewById(rootView, id);
      if (tvProgramStopDateRight == null) {
        break missingId;
      }

      // Runs only after all twenty-five lookups succeed; the root goes in both as rootView and as
      // layout2.
      return new FragmentMasterSearchBinding((ConstraintLayout) rootView, containerNoContent,
          containerPrograms, containerProgramsDescription, containerTabs, etSearch, layout2,
          palleteOverlayView, palleteShadowOverlay, pbRecentWatch, posterBGColorPalleteView,
          rvProgramChannel, rvPrograms, rvSearchedRecordsLive, rvSearchedRecordsMovies,
          rvSearchedRecordsSeries, searchOrb, shimmerLayout, tabbLive, tabbMovies, tabbPrograms,
          tabbSeries, tvDescription, tvEmptyTitle, tvProgramNameRightSide, tvProgramStartDateRight,
          tvProgramStopDateRight);
    }
    // Example: if tv_empty_title cannot be found, id holds R.id.tv_empty_title when the break
    // happens. getResourceName expands it to its package:type/entry form, and the three later ids
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view always ends in this exception, never in a binding with some views absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
