/*
 * Resolves the fragment_parental_control tree into a typed holder for three LinearLayout rows
 * named as buttons, three icons, three labels and a SwitchCompat. inflate builds the tree,
 * attaches it only when asked and passes it to bind. bind casts the root and then resolves the ten
 * children through required, in argument order. Java evaluates those arguments left to right, so
 * the first absent id in that list is the one reported.
 */
package com.k4.k4protv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.k4.k4protv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed view holder for R.layout.fragment_parental_control:
 * each public field is non-null once bind() succeeds.
 */
public final class FragmentParentalControlBinding {
  @NotNull
  private final LinearLayout rootView;

  @NotNull
  public final LinearLayout btnEnableDisableAdultContent;

  @NotNull
  public final LinearLayout btnSetUpPinCode;

  @NotNull
  public final LinearLayout btnUpdatePinCode;

  @NotNull
  public final ImageView ivSetupPincode;

  @NotNull
  public final ImageView ivSwitchEnableDisableAdultContent;

  @NotNull
  public final ImageView ivUpdatePinCode;

  @NotNull
  public final SwitchCompat switchAdultContent;

  @NotNull
  public final TextView tvSetupPincode;

  @NotNull
  public final TextView tvSwitchEnableDisableAdultContent;

  @NotNull
  public final TextView tvUpdatePinCode;

  /**
   * Argument order must match bind's call. The three LinearLayouts, three ImageViews and three
   * TextViews each share a type, so a swap compiles and binds the wrong view without any error.
   */
  private FragmentParentalControlBinding(@NotNull LinearLayout rootView, @NotNull LinearLayout btnEnableDisableAdultContent, @NotNull LinearLayout btnSetUpPinCode, @NotNull LinearLayout btnUpdatePinCode, @NotNull ImageView ivSetupPincode, @NotNull ImageView ivSwitchEnableDisableAdultContent, @NotNull ImageView ivUpdatePinCode, @NotNull SwitchCompat switchAdultContent, @NotNull TextView tvSetupPincode, @NotNull TextView tvSwitchEnableDisableAdultContent, @NotNull TextView tvUpdatePinCode) {
    this.rootView = rootView;
    this.btnEnableDisableAdultContent = btnEnableDisableAdultContent;
    this.btnSetUpPinCode = btnSetUpPinCode;
    this.btnUpdatePinCode = btnUpdatePinCode;
    this.ivSetupPincode = ivSetupPincode;
    this.ivSwitchEnableDisableAdultContent = ivSwitchEnableDisableAdultContent;
    this.ivUpdatePinCode = ivUpdatePinCode;
    this.switchAdultContent = switchAdultContent;
    this.tvSetupPincode = tvSetupPincode;
    this.tvSwitchEnableDisableAdultContent = tvSwitchEnableDisableAdultContent;
    this.tvUpdatePinCode = tvUpdatePinCode;
  }

  @NotNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NotNull
  public static FragmentParentalControlBinding inflate(@NotNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params from it while attach stays false. If
    // attachToParent is true while parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_parental_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Resolves every required child; a missing one fails with NullPointerException naming its id. */
  @NotNull
  public static FragmentParentalControlBinding bind(@NotNull View rootView) {
    // The root cast runs before any lookup, so a root that is not a LinearLayout throws
    // ClassCastException even when every child exists. Example: if tv_setup_pincode is the only
    // absent view, the first seven calls succeed and the eighth throws with that name.
    return new FragmentParentalControlBinding((LinearLayout) rootView,
        required(rootView, R.id.btn_enable_disable_adult_content),
        required(rootView, R.id.btn_set_up_pin_code),
        required(rootView, R.id.btn_update_pin_code),
        required(rootView, R.id.iv_setup_pincode),
        required(rootView, R.id.iv_switch_enable_disable_adult_content),
        required(rootView, R.id.iv_update_pin_code),
        required(rootView, R.id.switch_adult_content),
        required(rootView, R.id.tv_setup_pincode),
        required(rootView, R.id.tv_switch_enable_disable_adult_content),
        required(rootView, R.id.tv_update_pin_code));
  }

  /**
   * T is inferred from the constructor parameter the result feeds into, so a present view of the
   * wrong type throws ClassCastException in bind, not here.
   */
  private static <T extends View> T required(View rootView, int id) {
    T view = rootView.findViewById(id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    return view;
  }
}
