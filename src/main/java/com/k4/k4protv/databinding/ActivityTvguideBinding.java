/*
 * Wraps an inflated activity_tvguide tree in a typed holder whose rootView and fragmentContainer
 * fields point at one FrameLayout. inflate builds the tree and hands it to bind, which checks
 * nothing but the root's type.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.k4.k4protv.R;

/**
 * Typed view holder for R.layout.activity_tvguide (its root is the fragment container).
 */
public final class ActivityTvguideBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object as rootView, because bind passes the root for both constructor
   * arguments.
   */
  @NonNull
  public final FrameLayout fragmentContainer;

  private ActivityTvguideBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fragmentContainer) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTvguideBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the returned root is left unattached, so the caller must place getRoot()
    // itself.
    return bind(inflater.inflate(R.layout.activity_tvguide, null, false));
  }

  @NonNull
  public static ActivityTvguideBinding bind(@NonNull View rootView) {
    // A root that is not a FrameLayout fails here with NullPointerException, not
    // ClassCastException. A null root fails the same way, because instanceof is false for null.
    if (!(rootView instanceof FrameLayout)) {
      throw new NullPointerException("Missing required view in activity_tvguide");
    }
    return new ActivityTvguideBinding((FrameLayout) rootView, (FrameLayout) rootView);
  }
}
