/*
 * Wraps the speed-test screen's layout and resolves its thirteen named child views into final
 * fields, so callers reach them without looking them up again. inflate() builds the view tree
 * unattached, adds it to the parent itself when asked, then hands the root to bind(). bind() looks
 * up each id through required() and passes the results, in parameter order, to the private
 * constructor. The root view must be a LinearLayout, since bind() casts it.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k4.k4protv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed view holder for R.layout.fragment_speed_test:
 * each public field is non-null once bind() succeeds.
 */
public final class FragmentSpeedTestBinding {
  @NotNull
  private final LinearLayout rootView;

  @NotNull
  public final ImageView barSpeed;

  @NotNull
  public final LinearLayout download;

  @NotNull
  public final TextView downText;

  @NotNull
  public final LinearLayout graphChart;

  @NotNull
  public final ImageView ivSpeedtestMeter;

  @NotNull
  public final LinearLayout llButton;

  @NotNull
  public final LinearLayout llLocation;

  @NotNull
  public final LinearLayout ping;

  @NotNull
  public final TextView pingText;

  @NotNull
  public final TextView testButton;

  @NotNull
  public final TextView tvLocation;

  @NotNull
  public final TextView uplText;

  @NotNull
  public final LinearLayout upload;

  private FragmentSpeedTestBinding(@NotNull LinearLayout rootView, @NotNull ImageView barSpeed, @NotNull LinearLayout download, @NotNull TextView downText, @NotNull LinearLayout graphChart, @NotNull ImageView ivSpeedtestMeter, @NotNull LinearLayout llButton, @NotNull LinearLayout llLocation, @NotNull LinearLayout ping, @NotNull TextView pingText, @NotNull TextView testButton, @NotNull TextView tvLocation, @NotNull TextView uplText, @NotNull LinearLayout upload) {
    this.rootView = rootView;
    this.barSpeed = barSpeed;
    this.download = download;
    this.downText = downText;
    this.graphChart = graphChart;
    this.ivSpeedtestMeter = ivSpeedtestMeter;
    this.llButton = llButton;
    this.llLocation = llLocation;
    this.ping = ping;
    this.pingText = pingText;
    this.testButton = testButton;
    this.tvLocation = tvLocation;
    this.uplText = uplText;
    this.upload = upload;
  }

  @NotNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NotNull
  public static FragmentSpeedTestBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and calling addView afterwards keeps the returned view as the inflated
    // root; inflating with attach set to true would return the parent, which bind() would then
    // cast and search instead.
    View root = inflater.inflate(R.layout.fragment_speed_test, parent, false);
    if (attachToParent) {
      // parent may be null when attachToParent is false, but passing true requires a non-null
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child; a missing one fails with NullPointerException naming its id. */
  @NotNull
  public static FragmentSpeedTestBinding bind(@NotNull View rootView) {
    // The cast throws ClassCastException for a root that isn't a LinearLayout. Each required()
    // call infers its type from the matching constructor parameter, so a view of the wrong class
    // fails at that argument.
    return new FragmentSpeedTestBinding((LinearLayout) rootView,
        required(rootView, R.id.bar_speed),
        required(rootView, R.id.download),
        required(rootView, R.id.down_text),
        required(rootView, R.id.graph_chart),
        required(rootView, R.id.iv_speedtest_meter),
        required(rootView, R.id.ll_button),
        required(rootView, R.id.ll_location),
        required(rootView, R.id.ping),
        required(rootView, R.id.ping_text),
        required(rootView, R.id.test_button),
        required(rootView, R.id.tv_location),
        required(rootView, R.id.upl_text),
        required(rootView, R.id.upload));
  }

  private static <T extends View> T required(View rootView, int id) {
    // findViewById searches the root and all its descendants, and gives null when no view carries
    // the id.
    T view = rootView.findViewById(id);
    if (view == null) {
      // getResourceName turns the numeric id into its package:type/name form, so the message shows
      // which layout entry is missing.
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
