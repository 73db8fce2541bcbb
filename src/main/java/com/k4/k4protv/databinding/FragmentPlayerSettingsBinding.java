/*
 * Gives typed access to fragment_player_settings, a FrameLayout root around a single D-pad
 * recycler. inflate builds the tree, attaches it only on request and hands it to bind, which casts
 * the root and fetches the recycler through required.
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
 * Typed view holder for R.layout.fragment_player_settings:
 * each public field is non-null once bind() succeeds.
 */
public final class FragmentPlayerSettingsBinding {
  @NotNull
  private final FrameLayout rootView;

  @NotNull
  public final DpadRecyclerView rvPlayerSettings;

  private FragmentPlayerSettingsBinding(@NotNull FrameLayout rootView, @NotNull DpadRecyclerView rvPlayerSettings) {
    this.rootView = rootView;
    this.rvPlayerSettings = rvPlayerSettings;
  }

  @NotNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NotNull
  public static FragmentPlayerSettingsBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. With attachToParent true the parent must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_player_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child; a missing one fails with NullPointerException naming its id. */
  @NotNull
  public static FragmentPlayerSettingsBinding bind(@NotNull View rootView) {
    // The root cast comes first, so a root that is not a FrameLayout throws ClassCastException
    // before the recycler is looked up.
    return new FragmentPlayerSettingsBinding((FrameLayout) rootView,
        required(rootView, R.id.rv_player_settings));
  }

  private static <T extends View> T required(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
