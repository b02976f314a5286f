/*
 * Lets the user build a star-field chat theme by choosing a star color and a star count, with a
 * live preview before saving. initFragment loads the saved count and color from AppPreferences,
 * sets up three sample ChatView bubbles, and connects the seek bar to onStarNumberChanged, which
 * respawns stars in the StarWars view. The color row opens a GradientColorsDialog, whose pick
 * comes back through onBubbleClicked and recolors the preview. Apply passes the current color to
 * applyStarTheme, which writes the settings and restarts the activity. Views are reached through
 * findCachedView, whose cache is cleared in onDestroyView.
 */
package com.jalrifen.formessenger.messages.ui.theme.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.prefs.AudioSettings;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.bubbles.GradientColorsDialog;
import com.jalrifen.formessenger.messages.ui.bubbles.adapter.GradientBubbleAdapter;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;
import com.jalrifen.formessenger.messages.views.SquareImageView;
import com.jalrifen.formessenger.messages.views.StarWars;
import com.xw.repo.BubbleSeekBar;

import java.util.HashMap;

public final class CustomThemeFragment extends BaseFragment implements GradientBubbleAdapter.OnBubbleSelectedListener {
    public static final Companion companion = new Companion();
    /**
     * A new dialog is created on each tap of the color row, and onBubbleClicked dismisses it once
     * a color is chosen.
     */
    private GradientColorsDialog colorDialog;
    /**
     * Used only until initFragment loads the saved color, which falls back to this same value.
     */
    private int color = Color.parseColor("#68FEFB");
    private AudioSettings preference;
    /**
     * A 1-based star count, equal to the seek bar position plus one, with the same default that
     * initFragment uses for key_number_star.
     */
    private int starNumber = 3;
    /**
     * Maps boxed view ids to View objects for findCachedView.
     */
    private HashMap viewCache;

    public static final class Companion {
        private Companion() {
        }
    }

    // Updates the star count and its size label from the seek bar position.
    public static final void onStarNumberChanged(CustomThemeFragment fragment, int position) {
        // If the fragment has no view, findCachedView returns null and setText throws; the
        // exception is caught and printed.
        try {
            // Medium is the fallback label, so a position outside 0..4 keeps it while starNumber
            // still becomes position + 1.
            String string = fragment.getString(R.string.medium);
            // Example: position 2 gives starNumber 3 and the medium label, and 3 stars are spawned
            // in the preview.
            fragment.starNumber = position + 1;
            switch (position) {
                case 0:
                    string = fragment.getString(R.string.smallest);
                    break;
                case 1:
                    string = fragment.getString(R.string.small);
                    break;
                case 2:
                    string = fragment.getString(R.string.medium);
                    break;
                case 3:
                    string = fragment.getString(R.string.large);
                    break;
                case 4:
                    string = fragment.getString(R.string.largest);
                    break;
                default:
                    break;
            }
            MessengerTextView textView = (MessengerTextView) fragment.findCachedView(R.id.txt_number_star);
            textView.setText(string);
            ((StarWars) fragment.getViewFragment().findViewById(R.id.star_war)).spawnStars(fragment.starNumber);
        } catch (Exception e) {
            // Failures are only logged, so the label or stars may not update.
            e.printStackTrace();
        }
    }

    // Saves the star theme settings and restarts the activity to apply them.
    public static final void applyStarTheme(CustomThemeFragment fragment, int color) {
        // If a preference write throws, the remaining writes and the theme change are skipped.
        try {
            // Callers pass the color currently held by the fragment, so the dialog pick is saved
            // only here.
            AppPreferences.Companion.getInstance().putInt("key_color_star", color);
            AppPreferences.Companion.getInstance().putInt("key_number_star", fragment.starNumber);
            // preference is created in initFragment, so this method must not run before
            // initFragment.
            AudioSettings audioSettings = fragment.preference;
            audioSettings.themeModel.setValue("star_wars");
            // As ARGB ints, -1 is opaque white for sent text and -16777216 is opaque black for
            // received text.
            AppPreferences.Companion.getInstance().putInt("key_text_color_sent", -1);
            AppPreferences.Companion.getInstance().putInt("key_text_color_received", -16777216);
            fragment.getBaseActivity().setTheme(R.style.AppTheme_Base_Dark);
            ChatTheme.ThemeHelper.applyTheme(ChatTheme.ThemeStyle.STAR_WARS, fragment.getBaseActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These calls sit outside the try, so the activity is finished and restarted with its own
        // intent even when saving fails.
        fragment.getBaseActivity().finish();
        fragment.getBaseActivity().startActivity(fragment.getBaseActivity().getIntent());
    }

    // Caches views looked up by id until the view is destroyed.
    @Override
    public final View findCachedView(int viewId) {
        // The map is created on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View root = getView();
            // With no fragment view (before creation or after destruction), null is returned and
            // nothing is cached.
            if (root == null) {
                return null;
            }
            // A null result is stored as well, but the null check above treats it as a miss, so
            // the next call looks the id up again.
            view = root.findViewById(viewId);
            this.viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_custom_theme;
    }

    @Override
    public final void initFragment(Bundle bundle) {
        // applyStarTheme relies on this object being set.
        this.preference = new AudioSettings(getBaseActivity());
        // The defaults match the field initializers, so a first run with nothing saved shows 3
        // stars in the default color.
        this.starNumber = AppPreferences.Companion.getInstance().getInt("key_number_star", 3);
        this.color = AppPreferences.Companion.getInstance().getInt("key_color_star", Color.parseColor("#68FEFB"));
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).setMessageType(ChatView.BubblePosition.FIRST, true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setIsSend(true);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).setMessageType(ChatView.BubblePosition.END, true);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setIsSend(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setGradientText(false);
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).setMessageType(ChatView.BubblePosition.FA, false);
        ((ChatView) findCachedView(R.id.txt_body_chat_send)).post(new Runnable() {
            // Posting queues refreshBubble on the view's message queue, so it runs after the
            // setters above instead of during this setup pass.
            @Override
            public final void run() {
                ((ChatView) findCachedView(R.id.txt_body_chat_send)).refreshBubble();
            }
        });
        ((ChatView) findCachedView(R.id.txt_body_chat_send1)).post(new Runnable() {
            @Override
            public final void run() {
                ((ChatView) findCachedView(R.id.txt_body_chat_send1)).refreshBubble();
            }
        });
        ((ChatView) findCachedView(R.id.txt_body_chat_receive)).post(new Runnable() {
            @Override
            public final void run() {
                ((ChatView) findCachedView(R.id.txt_body_chat_receive)).refreshBubble();
            }
        });
        // The swatch shows the loaded color until a new one is chosen.
        ChatTheme.ThemeHelper.setOvalBackground((SquareImageView) findCachedView(R.id.img_color_star), this.color);
        ((BubbleSeekBar) findCachedView(R.id.star_seek_bar)).setSecondTrackColor(Color.WHITE);
        ((BubbleSeekBar) findCachedView(R.id.star_seek_bar)).setProgress(this.starNumber - 1);
        BubbleSeekBar bubbleSeekBar = (BubbleSeekBar) findCachedView(R.id.star_seek_bar);
        bubbleSeekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public final void onProgressChanged(BubbleSeekBar seekBar, int progress, float progressFloat, boolean fromUser) {
                // Every progress change is passed on as the raw position, and onStarNumberChanged
                // turns it into the star count and label.
                CustomThemeFragment.onStarNumberChanged(CustomThemeFragment.this, progress);
            }
        });
    }

    @Override
    public final void loadData() {
    }

    @Override
    public final void setupListeners() {
        ((ImageView) findCachedView(R.id.img_back_custom_theme)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getBaseActivity().onBackPressed();
            }
        });
        ((RelativeLayout) findCachedView(R.id.relative_custom_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // This fragment is passed as the listener, so the dialog's color choice comes back
                // through onBubbleClicked.
                colorDialog = new GradientColorsDialog(getBaseActivity(), CustomThemeFragment.this);
                GradientColorsDialog dialog = colorDialog;
                Window window;
                WindowManager.LayoutParams attributes;
                // Every window change below checks for a missing dialog or window and skips that
                // step instead of failing.
                if (dialog != null && (window = dialog.getWindow()) != null) {
                    attributes = window.getAttributes();
                } else {
                    attributes = null;
                }
                if (attributes != null) {
                    // The sheet slides up from the screen edge.
                    attributes.gravity = Gravity.BOTTOM;
                }
                dialog = colorDialog;
                if (dialog != null) {
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // Full width, and height fitted to the content.
                        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }
                }
                dialog = colorDialog;
                if (dialog != null) {
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        // Clears the window's default background, so only the dialog's own content
                        // is drawn.
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                dialog = colorDialog;
                if (dialog != null) {
                    Window dialogWindow = dialog.getWindow();
                    if (dialogWindow != null) {
                        WindowManager.LayoutParams dialogAttributes = dialogWindow.getAttributes();
                        if (dialogAttributes != null) {
                            // Applies the enter and exit animation style to the dialog window.
                            dialogAttributes.windowAnimations = R.style.animation_up;
                        }
                    }
                }
                dialog = colorDialog;
                if (dialog != null) {
                    // The dialog is shown only after all window settings are applied, so they take
                    // effect when it first appears.
                    dialog.show();
                }
            }
        });
        ((MessengerTextView) findCachedView(R.id.txt_apply_custom_color)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Passes the color from the last dialog pick, or the loaded color if nothing was
                // picked.
                CustomThemeFragment.applyStarTheme(CustomThemeFragment.this, color);
            }
        });
    }

    @Override
    public final void setupViews() {
        // Tints the back arrow with the current theme's stroke color.
        int strokeColor = ChatTheme.getStrokeColor();
        // tintImageViews takes an array, so the single back arrow is wrapped in a one-element
        // array.
        ImageView[] imageViews = new ImageView[1];
        ImageView imageView = (ImageView) findCachedView(R.id.img_back_custom_theme);
        imageViews[0] = imageView;
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, imageViews);
    }

    @Override
    public final void onBubbleClicked(int color) {
        // The new color is kept only in memory until apply saves it.
        this.color = color;
        StarWars starWars = (StarWars) getViewFragment().findViewById(R.id.star_war);
        // The preview's color, paint and star bitmap are all replaced, and invalidate then
        // schedules a redraw that uses them.
        starWars.color = this.color;
        starWars.paint.setColor(starWars.color);
        starWars.starBitmap = starWars.getBmStar();
        starWars.invalidate();
        // The swatch is updated to match the preview.
        ChatTheme.ThemeHelper.setOvalBackground((SquareImageView) findCachedView(R.id.img_color_star), this.color);
        GradientColorsDialog gradientColorsDialog = this.colorDialog;
        // The dialog is closed once a color is chosen, so each pick takes a single tap.
        if (gradientColorsDialog != null) {
            gradientColorsDialog.dismiss();
        }
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void clearViewCache() {
        // Cached views belong to the destroyed view hierarchy, so clearing the map makes the next
        // view's lookups start fresh.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public final void onDestroyView() {
        // The cache is cleared after the base class has torn down the view, so later lookups come
        // from the new view.
        super.onDestroyView();
        clearViewCache();
    }
}
