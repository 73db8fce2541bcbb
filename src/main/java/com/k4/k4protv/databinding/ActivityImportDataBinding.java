/*
 * Binds the import-data layout. inflate creates the view tree with no parent and passes it to
 * bind, which finds the progress text and the shadow view by id, throws if either is missing, and
 * wraps both with the ConstraintLayout root.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.k4.k4protv.R;

/**
 * Typed view holder for R.layout.activity_import_data.
 */
public final class ActivityImportDataBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final View viewDialogShadow;

  private ActivityImportDataBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvProgress,
      @NonNull View viewDialogShadow) {
    this.rootView = rootView;
    this.tvProgress = tvProgress;
    this.viewDialogShadow = viewDialogShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImportDataBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.activity_import_data, null, false));
  }

  @NonNull
  public static ActivityImportDataBinding bind(@NonNull View rootView) {
    TextView tvProgress = ViewBindings.findChildViewById(rootView, R.id.tv_progress);
    View viewDialogShadow = ViewBindings.findChildViewById(rootView, R.id.view_dialog_shadow);
    // Both views are required; a missing one throws with the layout name rather than leaving a
    // null field.
    if (tvProgress == null || viewDialogShadow == null) {
      throw new NullPointerException("Missing required view in activity_import_data");
    }
    // The root is cast without a check, so a root that is not a ConstraintLayout throws
    // ClassCastException.
    return new ActivityImportDataBinding((ConstraintLayout) rootView, tvProgress, viewDialogShadow);
  }
}
