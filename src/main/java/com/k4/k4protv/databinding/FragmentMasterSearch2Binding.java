/*
 * Binds the views of the fragment_master_search_2 layout into one object of final, typed fields,
 * so callers reach each widget without doing their own lookups. Control enters through an inflate
 * overload, which inflates the layout and passes its root to bind, or goes straight to bind with a
 * root that is already inflated. bind looks up twenty-five child ids in a fixed order and stops at
 * the first one it cannot find. Only when every lookup succeeds does it call the private
 * constructor, which just stores the references; nothing changes after that.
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

public final class FragmentMasterSearch2Binding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object that layout2 holds,
   * because bind uses the root for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is non-null once the object exists, because bind throws before
   * construction if any required id is absent.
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
   * Unlike every other field, this one is not found by id: bind assigns the root view itself, cast
   * to ConstraintLayout, so layout2 and getRoot() are one reference.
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
   * Only bind calls this private constructor, after every view has been found, so the fields can
   * be final and non-null; it stores each argument unchanged.
   */
  private FragmentMasterSearch2Binding(@NonNull ConstraintLayout rootView,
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
   * Returns the view passed to bind, cast to ConstraintLayout.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as calling the three-argument overload with a null parent and no attaching. With no
   * parent, the inflater ignores the root element's layout_ attributes.
   */
  @NonNull
  public static FragmentMasterSearch2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMasterSearch2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater never attaches the root itself, and the parent, when given,
    // only supplies layout params. The inflater returns the parent when it attaches, so attaching
    // by hand keeps the layout's own root as the view handed to bind.
    View root = inflater.inflate(R.layout.fragment_master_search_2, parent, false);
    // The parent may be null only when attachToParent is false; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if an id is missing the exception is thrown while the root is
    // already a child of parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMasterSearch2Binding bind(@NonNull View rootView) {
    // Set just before each lookup, so after a break it still holds the id whose view was not
    // found.
    int id;
    // Labelled block used as a jump target: a failed lookup breaks to the error code after it,
    // while full success returns from inside. The code past the block therefore runs only on
    // failure.
    missingId: {
      id = R.id.container_no_content;
      // findChildViewById searches below rootView and returns null rather than throwing when the
      // id is absent. The null check after each call turns that into a jump to the error path.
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

      // The cast runs only after the first five lookups pass. If the root is not a
      // ConstraintLayout, it throws ClassCastException here rather than the missing-view error.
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
      // The declared type on the left is checked at run time. A view with this id but of another
      // class fails with ClassCastException instead of giving null.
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

      // Reached only when all twenty-five lookups found a view; the root is passed twice, as
      // rootView and as layout2.
      return new FragmentMasterSearch2Binding((ConstraintLayout) rootView, containerNoContent,
          containerPrograms, containerProgramsDescription, containerTabs, etSearch, layout2,
          palleteOverlayView, palleteShadowOverlay, pbRecentWatch, posterBGColorPalleteView,
          rvProgramChannel, rvPrograms, rvSearchedRecordsLive, rvSearchedRecordsMovies,
          rvSearchedRecordsSeries, searchOrb, shimmerLayout, tabbLive, tabbMovies, tabbPrograms,
          tabbSeries, tvDescription, tvEmptyTitle, tvProgramNameRightSide, tvProgramStartDateRight,
          tvProgramStopDateRight);
    }
    // Example: if tabb_series is the first id not found, id still equals R.id.tabb_series at the
    // break. getResourceName turns it into its full package:type/entry name for the message, and
    // the five lookups after it are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with some views
    // absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
