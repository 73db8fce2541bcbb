/*
 * Shows a list of themes in a RecyclerView, one row per ThemeModel, each with the theme's name and
 * color and a tick on the row at the index given at construction. Clicking a row opens
 * CustomDialogConfirmation for that theme's name. While the dialog shows, a SettingsActivity host
 * is asked to show its dialog shadow, and it hides it again when the dialog is dismissed. Focus
 * listeners on rows and dialog buttons turn text and tick white while focused and back to the
 * theme's text color otherwise. Confirming in a SettingsActivity host maps the name to a style,
 * stores it through Common.setTheme, shows a loader, and after 1.5 seconds closes the host's task
 * and starts DashboardTVActivity.
 */
package com.k4.k4protv.adapter;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.k4.k4protv.R;
import com.k4.k4protv.activity.DashboardTVActivity;
import com.k4.k4protv.activity.SettingsActivity;
import com.k4.k4protv.model.ThemeModel;
import com.k4.k4protv.utils.Common;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Binds each ThemeModel to a ViewHolder and owns the confirmation flow, so its fields serve both
 * row binding and the dialog.
 */
public final class ThemesTestAdapter extends RecyclerView.Adapter<ThemesTestAdapter.ViewHolder> {
    /**
     * Index of the row whose tick is shown. It is final, so the tick stays on the same row for the
     * adapter's life. A value outside 0..size-1 leaves every tick invisible.
     */
    private final int positionToSelect;
    @NotNull
    private final FragmentActivity requireActivity;
    @Nullable
    private final ArrayList<ThemeModel> itemsList;
    @NotNull
    private final Context contextt;

    @Override
    public void onBindViewHolder(@NotNull ThemesTestAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Any other failure while binding, such as an out-of-range index, is swallowed, and the
        // row is left as the recycled view had it.
        try {
            ThemeModel model;

            ArrayList<ThemeModel> list = itemsList;

            // The name is read once here so the click lambda below captures the name for this
            // position. A null list or model gives a null name, which then reaches the dialog
            // message.
            String clickedThemeName = (list == null || (model = list.get(position)) == null) ? null : model.getThemeName();


            TextView tvTitle = holder.getTvTitle();
            if (tvTitle != null) {
                model = null;
                list = itemsList;
                if (list != null)
                    model = list.get(position);


                // String.valueOf turns a null model or name into the literal text "null" rather
                // than leaving the previous row's title in place.
                tvTitle.setText(String.valueOf(model != null ? model.getThemeName() : null));
            }
            View container = holder.getContainer();
            if (container != null) {
                list = itemsList;
                // The color string comes straight from the model, e.g. "#FF0000" parses to opaque
                // red. A null here goes to the catch below.
                String themeColor = null;
                if (list != null) {
                    ThemeModel model2 = list.get(position);
                    if (model2 != null)
                        themeColor = model2.getThemeColor();
                }

                // Color.parseColor throws on a null or malformed color string; the row then keeps
                // its background, and its tick and listeners are still set below.
                try {
                    container.setBackgroundColor(Color.parseColor(themeColor));
                } catch (Exception e) {
                    // ignored
                }
            }

            // handling selected tick
            if (position == positionToSelect) {
                ImageView ivTick = holder.getIvTick();
                if (ivTick != null)
                    ivTick.setVisibility(View.VISIBLE);

            } else {
                // The tick must be hidden explicitly because holders are recycled, and a holder
                // that last showed the selected row would otherwise keep its tick. INVISIBLE
                // rather than GONE keeps the tick's space, so titles line up on every row.
                ImageView ivTick = holder.getIvTick();
                if (ivTick != null)
                    ivTick.setVisibility(View.INVISIBLE);
            }

            // Setting the listener on every bind replaces the previous one. A recycled holder
            // therefore opens the dialog with the name of the row it now shows.
            View llCcontainer = holder.getLlCcontainer();
            if (llCcontainer != null)
                llCcontainer.setOnClickListener(view -> {
                    showConfirmationDialog(clickedThemeName);
                });


            // A fresh focus listener is tied to this holder, so its color changes hit the views of
            // the row that gained or lost focus.
            View llCcontainer1 = holder.getLlCcontainer();
            if (llCcontainer1 != null)
                llCcontainer1.setOnFocusChangeListener(new OnFocusChangeAccountListener(holder, position));

        } catch (Exception e) {
            // ignored
        }
    }


    /**
     * Inflates one row from layout_themes_adapter. Passing parent with attachToRoot false gives
     * the row its layout params while leaving the attaching to RecyclerView.
     */
    @Override
    @NotNull
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_themes_adapter, parent, false);
        Intrinsics.checkNotNull(itemView);
        return new ViewHolder(itemView);
    }

    /**
     * Caches the four row views found once at creation. Any id missing from the layout leaves its
     * field null, which every caller checks.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {


        @Nullable
        private ImageView ivTick;
        @Nullable
        private TextView tvTitle;
        @Nullable
        private View container;
        @Nullable
        private ConstraintLayout llCcontainer;

        @Nullable
        public ImageView getIvTick() {
            return ivTick;
        }

        public void setIvTick(@Nullable ImageView imageView) {
            ivTick = imageView;
        }

        @Nullable
        public TextView getTvTitle() {
            return tvTitle;
        }

        public void setTvTitle(@Nullable TextView textView) {
            tvTitle = textView;
        }

        @Nullable
        public View getContainer() {
            return container;
        }

        public void setContainer(@Nullable View view) {
            container = view;
        }

        @Nullable
        public ConstraintLayout getLlCcontainer() {
            return llCcontainer;
        }

        public void setLlCcontainer(@Nullable ConstraintLayout constraintLayout) {
            llCcontainer = constraintLayout;
        }
        /**
         * findViewById runs only here, so binding never searches the view tree again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            ivTick = itemView.findViewById(R.id.iv_tick);
            tvTitle = itemView.findViewById(R.id.tv_title);
            container = itemView.findViewById(R.id.container);
            llCcontainer = itemView.findViewById(R.id.ll_container);

        }


    }


    /**
     * Stores the list reference as given, so later changes to that list show up only after the
     * caller notifies the adapter.
     */
    public ThemesTestAdapter(@NotNull Context contextt, @Nullable ArrayList<ThemeModel> itemsList, int positionToSelect, @NotNull FragmentActivity requireActivity) {
        Intrinsics.checkNotNullParameter(contextt, "contextt");
        Intrinsics.checkNotNullParameter(requireActivity, "requireActivity");
        this.contextt = contextt;
        this.itemsList = itemsList;
        this.positionToSelect = positionToSelect;
        this.requireActivity = requireActivity;
    }

    @NotNull
    public final Context getContextt() {
        return contextt;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        ArrayList<ThemeModel> list = itemsList;
        return list != null ? list.size() : 0;
    }

    /**
     * Recolors a row's title and tick as keyboard or remote focus moves onto or off it.
     */
    public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
        private int position;
        @Nullable
        private final ViewHolder holder;

        public OnFocusChangeAccountListener(ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;

        }

        public final int getPosition() {
            return position;
        }

        public final void setPosition(int i) {
            position = i;
        }

        @Override
        @SuppressLint({"ResourceType"})
        public void onFocusChange(@NotNull View v, boolean hasFocus) {
            Intrinsics.checkNotNullParameter(v, "v");
            // Gaining focus paints both views white, tinting the tick with SRC_IN so only its
            // drawn pixels take the color.
            if (hasFocus) {
                try {
                    // focused: tick and title turn white
                    if (holder != null) {

                        ImageView ivTick = holder.getIvTick();
                        if (ivTick != null)
                            ivTick.setColorFilter(ResourcesCompat.getColor(contextt.getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
                    }
                    if (holder != null) {
                        TextView tvTitle = holder.getTvTitle();
                        if (tvTitle != null)
                            tvTitle.setTextColor(ResourcesCompat.getColor(contextt.getResources(), R.color.white, null));
                    }
                } catch (Exception e) {
                    // ignored
                }
            } else {
                // unfocused: back to the theme color
                int primaryColor = Common.INSTANCE.getColorAccordingToTheme(contextt, R.attr.blackAndWhiteText);
                // Losing focus restores the color that Common resolves from the blackAndWhiteText
                // theme attribute, applying it to the title and to the tick's color filter.
                if (holder != null) {
                    TextView tvTitle = holder.getTvTitle();
                    if (tvTitle != null)
                        tvTitle.setTextColor(primaryColor);
                }
                if (holder != null) {
                    ImageView ivTick = holder.getIvTick();
                    if (ivTick != null)
                        ivTick.setColorFilter(primaryColor);
                }
            }
        }
    }

    /**
     * Builds and shows the restart prompt for themeName, with Back blocked while it is open. The
     * shadow on a SettingsActivity host is raised right after show and lowered by the dismiss
     * listener.
     */
    public final void showConfirmationDialog(@Nullable String themeName) {
        Dialog dialog = new CustomDialogConfirmation(requireActivity, themeName);
        dialog.show();
        try {
            // Any host other than SettingsActivity skips the shadow, and the dialog still opens.
            SettingsActivity settingsActivity = contextt instanceof SettingsActivity ? (SettingsActivity) contextt : null;
            if (settingsActivity != null)
                settingsActivity.showDialogShadow();

        } catch (Exception e) {
            // ignored
        }

        // Returning true for KEYCODE_BACK consumes both its down and up events, so Back cannot
        // cancel the dialog. All other keys return false and reach the dialog's normal handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(@Nullable DialogInterface di, int keyCode, @Nullable KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // Runs on every dismissal, from Cancel or from the delayed restart, so the shadow never
        // outlives the dialog.
        dialog.setOnDismissListener(di -> {
            try {
                SettingsActivity settingsActivity = contextt instanceof SettingsActivity ? (SettingsActivity) contextt : null;
                if (settingsActivity != null) {
                    settingsActivity.hideDialogShadow();
                }
            } catch (Exception e) {
                // ignored
            }
        });
    }

    /**
     * Confirmation dialog asking to restart with the chosen theme. Its views come from
     * custom_layout_exit_app, and its confirm button performs the theme switch.
     */
    public final class CustomDialogConfirmation extends Dialog {
        @NotNull
        private final Activity activity;
        @Nullable
        private final String themeName;
        @Nullable
        private LinearLayout btnExit;
        @Nullable
        private LinearLayout btnCancel;
        @Nullable
        private TextView tvTitle;
        @Nullable
        private TextView tvMessage;
        @Nullable
        private TextView tvPositiveButton;
        @Nullable
        private TextView tvNegativeButton;

        @Nullable
        public final LinearLayout getBtnExit() {
            return btnExit;
        }

        public final void setBtnExit(@Nullable LinearLayout linearLayout) {
            btnExit = linearLayout;
        }

        @Nullable
        public final LinearLayout getBtnCancel() {
            return btnCancel;
        }

        public final void setBtnCancel(@Nullable LinearLayout linearLayout) {
            btnCancel = linearLayout;
        }

        @Nullable
        public final TextView getTvTitle() {
            return tvTitle;
        }

        public final void setTvTitle(@Nullable TextView textView) {
            tvTitle = textView;
        }

        @Nullable
        public final TextView getTvMessage() {
            return tvMessage;
        }

        public final void setTvMessage(@Nullable TextView textView) {
            tvMessage = textView;
        }

        @Nullable
        public final TextView getTvPositiveButton() {
            return tvPositiveButton;
        }

        public final void setTvPositiveButton(@Nullable TextView textView) {
            tvPositiveButton = textView;
        }

        @Nullable
        public final TextView getTvNegativeButton() {
            return tvNegativeButton;
        }

        public final void setTvNegativeButton(@Nullable TextView textView) {
            tvNegativeButton = textView;
        }

        /**
         * Picks the button text to recolor from the focused view's tag: "btn_exit" maps to the
         * positive text and "btn_cancel" to the negative text. Any other tag, a null view or a
         * missing TextView returns without changing a color.
         */
        public final class OnFocusChangeAccountListener implements View.OnFocusChangeListener {
            @Override
            public void onFocusChange(@Nullable View v, boolean hasFocus) {
                try {
                    TextView tv;
                    int color;
                    // the button text turns white while focused, theme color otherwise
                    if (hasFocus) {
                        if (v != null && Intrinsics.areEqual(v.getTag(), "btn_exit")) {
                            tv = getTvPositiveButton();
                        } else if (v != null && Intrinsics.areEqual(v.getTag(), "btn_cancel")) {
                            tv = getTvNegativeButton();
                        } else return;
                        if (tv == null) return;
                        color = ResourcesCompat.getColor(contextt.getResources(), R.color.white, null);

                    } else {
                        // The unfocused color is resolved before the tag check, the reverse of the
                        // focused branch, but both paths apply a color only once a TextView is
                        // found.
                        color = Common.INSTANCE.getColorAccordingToTheme(contextt, R.attr.blackAndWhiteText);


                        if (v != null && Intrinsics.areEqual(v.getTag(), "btn_exit")) {
                            tv = getTvPositiveButton();
                        } else if (v != null && Intrinsics.areEqual(v.getTag(), "btn_cancel")) {
                            tv = getTvNegativeButton();
                        } else return;
                        if (tv == null) return;
                    }
                    tv.setTextColor(color);
                } catch (Exception e) {
                    // ignored
                }
            }
        }


        /**
         * super(activity) must come first in Java, so the null check on activity runs only after
         * Dialog has been built with it.
         */
        public CustomDialogConfirmation(@Nullable Activity activity, String themeName) {
            super(activity);
            Intrinsics.checkNotNullParameter(activity, "activity");
            this.activity = activity;
            this.themeName = themeName;
        }

        /**
         * Loads the layout, looks up the views by id, fills in texts and wires focus and click
         * listeners. Views are only available after setContentView, so every lookup follows it.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.custom_layout_exit_app);
            btnExit = findViewById(R.id.btn_exit);
            btnCancel = findViewById(R.id.btn_cancel);
            // tvTitle and tvMessage are bound to the ids container_top and title_exit_app of this
            // layout.
            tvTitle = findViewById(R.id.container_top);
            tvMessage = findViewById(R.id.title_exit_app);
            tvPositiveButton = findViewById(R.id.tv_positive_button);
            tvNegativeButton = findViewById(R.id.tv_negative_button);
            // add focus listeners
            if (btnExit != null) {
                // Both buttons share the listener class, which tells them apart by tag, not by
                // view identity.
                btnExit.setOnFocusChangeListener(new CustomDialogConfirmation.OnFocusChangeAccountListener());
            }
            if (btnCancel != null) {
                btnCancel.setOnFocusChangeListener(new CustomDialogConfirmation.OnFocusChangeAccountListener());
            }
            if (tvPositiveButton != null) {
                tvPositiveButton.setText(contextt.getString(R.string.restart));
            }
            if (tvTitle != null) {
                tvTitle.setText(contextt.getString(R.string.restart_app));
            }
            if (tvMessage != null) {
                // The theme name is passed as the format argument of the restart message string.
                tvMessage.setText(contextt.getString(R.string.app_needs_a_restart_to_load_theme, this.themeName));
            }


            // Initial focus goes to the confirm button, so a key-driven user lands on the restart
            // action.
            if (btnExit != null) {
                btnExit.requestFocus();
            }


            // on exit click listener
            if (btnExit != null) {

                // Shows the "switching theme" loader, stores the chosen theme, and after a delay
                // restarts the UI at the dashboard.
                btnExit.setOnClickListener(v -> {
                    try {
                        String switchingTheme = getContext().getString(R.string.switching_theme);
                        Intrinsics.checkNotNullExpressionValue(switchingTheme, "getString(...)");
                        Common.INSTANCE.showProgressLoader(contextt, switchingTheme);

                        // Theme storage and the restart run only for a SettingsActivity host,
                        // because the delayed block casts contextt to SettingsActivity.
                        if (contextt instanceof SettingsActivity) {

                            // Names are matched exactly and case-sensitively against the fixed
                            // list. For example, "Green" stores R.style.AppTheme_Green under
                            // "Green", while "green", null or any unlisted name reaches the last
                            // else and stores AppTheme as "Default".
                            if (Intrinsics.areEqual(themeName, "Default")) {


                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme, "Default");

                            } else if (Intrinsics.areEqual(themeName, "Green")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Green, "Green");

                            } else if (Intrinsics.areEqual(themeName, "Purple")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Purple, "Purple");

                            } else if (Intrinsics.areEqual(themeName, "Mustard")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Mustard, "Mustard");

                            } else if (Intrinsics.areEqual(themeName, "Pink")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Pink, "Pink");

                            } else if (Intrinsics.areEqual(themeName, "Blue")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_FacebookBlue, "Blue");

                            } else if (Intrinsics.areEqual(themeName, "Red")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Red, "Red");

                            } else if (Intrinsics.areEqual(themeName, "Orange")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Orange, "Orange");


                            } else if (Intrinsics.areEqual(themeName, "Seagreen")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_SeaGreen, "Seagreen");

                            } else if (Intrinsics.areEqual(themeName, "Parrot Green")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_ParrotGreen, "Parrot Green");

                            } else if (Intrinsics.areEqual(themeName, "Rose Gold")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_RoseGold, "Rose Gold");

                            } else if (Intrinsics.areEqual(themeName, "Olive Green")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_OliveGreen, "Olive Green");

                            } else if (Intrinsics.areEqual(themeName, "Brown")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Brown, "Brown");


                            } else if (Intrinsics.areEqual(themeName, "Peacock Blue")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_PeacockBlue, "Peacock Blue");

                            } else if (Intrinsics.areEqual(themeName, "Onion")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Onion, "Onion");

                            } else if (Intrinsics.areEqual(themeName, "Bittersweet")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_BitterSweet, "Bittersweet");

                            } else if (Intrinsics.areEqual(themeName, "Slate Green")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_SlateGreen, "Slate Green");

                            } else if (Intrinsics.areEqual(themeName, "Midnight Indigo")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_MidnightIndigo, "Midnight Indigo");

                            } else if (Intrinsics.areEqual(themeName, "Rustic Bronze")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_RusticBronze, "Rustic Bronze");

                            } else if (Intrinsics.areEqual(themeName, "Maroon")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Maroon, "Maroon");

                            } else if (Intrinsics.areEqual(themeName, "Salmon")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Salmon, "Salmon");

                            } else if (Intrinsics.areEqual(themeName, "Navy Blue")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_NavyBlue, "Navy Blue");

                            } else if (Intrinsics.areEqual(themeName, "French Rose")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_FrenchRose, "French Rose");

                            } else if (Intrinsics.areEqual(themeName, "Pavlova")) {
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme_Pavlova, "Pavlova");

                            } else {
                                // Fallback for null or unknown names, identical to the explicit
                                // "Default" branch.
                                Common.INSTANCE.setTheme(contextt, R.style.AppTheme, "Default");

                            }


                            // delaying for 1.5 seconds
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // Posted on the main looper, so the UI calls run on the UI thread.
                                // Dismissing first also fires the dismiss listener, which hides
                                // the shadow before the host's activities are finished.
                                dismiss();
                                Common.INSTANCE.dismissProgressLoader();
                                ((SettingsActivity) contextt).finishAffinity();
                                // The dashboard is started as a new activity after finishAffinity,
                                // so the stored theme is applied when the UI is rebuilt.
                                contextt.startActivity(new Intent(contextt, DashboardTVActivity.class));
                                ((SettingsActivity) contextt).finishAffinity();
                            }, 1500L);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                });
            }
            if (btnCancel != null) {
                // Cancel only closes the dialog, leaving the stored theme unchanged, and the
                // dismiss listener still lowers the shadow.
                btnCancel.setOnClickListener(v -> {
                    dismiss();
                });
            }
        }
    }
}
