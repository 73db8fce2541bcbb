/*
 * Gives typed access to the fragment_general_settings tree, a FrameLayout root that holds one
 * D-pad recycler. inflate builds the tree and adds it to the parent only on request, then bind
 * resolves the recycler through the required helper. The class does not implement ViewBinding, so
 * getRoot is a plain method rather than an override.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.k4.k4protv.R;
import com.rubensousa.dpadrecyclerview.DpadRecyclerView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed view holder for R.layout.fragment_general_settings:
 * each public field is non-null once bind() succeeds.
 */
public final class FragmentGeneralSettingsBinding {
  @NotNull
  private final FrameLayout rootView;

  @NotNull
  public final DpadRecyclerView rvGeneralSettings;

  private FragmentGeneralSettingsBinding(@NotNull FrameLayout rootView, @NotNull DpadRecyclerView rvGeneralSettings) {
    this.rootView = rootView;
    this.rvGeneralSettings = rvGeneralSettings;
  }

  @NotNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NotNull
  public static FragmentGeneralSettingsBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false still gives the root layout params from that
    // parent, and the attaching is done by hand below. If attachToParent is true while parent is
    // null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_general_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child; a missing one fails with NullPointerException naming its id. */
  @NotNull
  public static FragmentGeneralSettingsBinding bind(@NotNull View rootView) {
    return new FragmentGeneralSettingsBinding((FrameLayout) rootView,
        required(rootView, R.id.rv_general_settings));
  }

  /**
   * T is inferred from the constructor parameter the result feeds into. A present view of the
   * wrong type therefore throws ClassCastException in bind, not here.
   */
  private static <T extends View> T required(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
