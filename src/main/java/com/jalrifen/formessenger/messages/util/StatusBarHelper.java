/*
 * Configures the status and navigation bars of an activity's window. A Builder collects the
 * options, and apply copies them into an immutable helper together with the running SDK level,
 * then acts on the window. It first tries vendor-specific dark status bar icon flags through
 * reflection, then may post a top-padding increase on a view, and then sets window or system UI
 * flags depending on whether the platform is from KitKat up to before Marshmallow, or Marshmallow
 * and later. The static height lookups read the platform's own dimension resources and return 0
 * when the resource is missing or the SDK is older than KitKat.
 */
package com.jalrifen.formessenger.messages.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {
    final int sdkVersion;
    final boolean paddingEnabled;
    final Window window;
    final boolean navigationLight;
    final View view;
    final boolean darkIcons;

    /**
     * Get a Builder through builder(activity), which sets the window that apply needs. The boolean
     * options start as false, and nothing changes until apply is called.
     */
    public static final class Builder {
        private boolean darkIcons;
        Window window;
        private boolean paddingEnabled;
        private boolean navigationLight;
        private View view;

        public final StatusBarHelper.Builder enablePadding() {
            this.paddingEnabled = true;
            return this;
        }

        public final StatusBarHelper.Builder setDarkIcons(boolean state) {
            this.darkIcons = state;
            return this;
        }

        public final StatusBarHelper.Builder disableNavigationLight() {
            this.navigationLight = false;
            return this;
        }


        public final void apply() {
            StatusBarHelper helper = new StatusBarHelper(this.window, this.darkIcons, this.paddingEnabled, this.navigationLight, this.view);

            // Meizu: toggle the dark status bar icon flag through hidden LayoutParams fields
            try {
                boolean updateNeeded = helper.darkIcons;
                WindowManager.LayoutParams lp = helper.window.getAttributes();
                Class lpClass = Class.forName("android.view.WindowManager$LayoutParams");
                Field darkFlag = lpClass.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                // The flag constant is static, so the LayoutParams instance passed to getInt is
                // ignored. If either field does not exist, the exception sends control to the MIUI
                // attempt below.
                int bit = darkFlag.getInt(lp);
                Field meizuFlags = lpClass.getDeclaredField("meizuFlags");
                meizuFlags.setAccessible(true);
                int value = meizuFlags.getInt(lp);
                // Only this one bit is set or cleared, and the other vendor flags are kept as they
                // were.
                if (updateNeeded) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }

                meizuFlags.set(lp, value);
            } catch (Exception e) {
                // MIUI fallback: set the dark mode extra flag on the window
                try {
                    boolean updateNeeded = helper.darkIcons;
                    Class windowClass = helper.window.getClass();
                    Class lpClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                    Field darkModeField = lpClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    int darkModeFlag = darkModeField.getInt(lpClass);
                    Method extraFlagMethod = windowClass.getMethod("setExtraFlags", int.class, int.class);
                    // setExtraFlags takes a value and a mask. Passing the dark mode flag as the
                    // mask, with either the flag or 0 as the value, sets or clears only that bit.
                    // A failure here is ignored, so on other devices only the standard flags below
                    // take effect.
                    extraFlagMethod.invoke(helper.window, updateNeeded ? darkModeFlag : 0, darkModeFlag);
                } catch (Exception ignored) {
                }
            }

            View targetView = helper.view;
            if (targetView != null && helper.paddingEnabled && !isPreKitKat()) {
                // Posted so the change runs later from the view's message queue instead of inside
                // apply. The top padding and the layout height both grow by the status bar height,
                // so the content keeps its space below the bar.
                targetView.post(() -> {
                    targetView.setPadding(targetView.getPaddingLeft(), targetView.getPaddingTop() + getStatusBarHeight(targetView.getContext()), targetView.getPaddingRight(), targetView.getPaddingBottom());
                    targetView.getLayoutParams().height += getStatusBarHeight(targetView.getContext());
                });
            }

            if (helper.sdkVersion >= Build.VERSION_CODES.KITKAT && helper.sdkVersion < Build.VERSION_CODES.M) {
                WindowManager.LayoutParams attributes = helper.window.getAttributes();
                // From KitKat up to before Marshmallow there is no light status bar flag, so
                // padding mode only switches the translucent status bar on or off, which lets
                // content draw under the bar.
                attributes.flags = helper.paddingEnabled ? attributes.flags | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS : attributes.flags & ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                helper.window.setAttributes(attributes);
            } else if (helper.sdkVersion >= Build.VERSION_CODES.M) {
                int sdk = helper.sdkVersion;
                if (sdk >= Build.VERSION_CODES.M) {
                    // Starts from the decor view's current flags and only ORs bits in, so options
                    // that are false here leave any earlier flags set.
                    int visibility = helper.window.getDecorView().getSystemUiVisibility();
                    if (helper.darkIcons) {
                        visibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        helper.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        helper.window.setStatusBarColor(Color.TRANSPARENT);
                    }

                    if (helper.paddingEnabled) {
                        // These flags let the layout extend under the status bar, to match the
                        // extra top padding added to the view.
                        visibility = visibility | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                        helper.window.setStatusBarColor(Color.TRANSPARENT);
                    }

                    if (helper.navigationLight) {
                        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                        helper.window.setNavigationBarColor(Color.TRANSPARENT);
                    }

                    helper.window.getDecorView().setSystemUiVisibility(visibility);
                }
            }

        }
    }

    private StatusBarHelper(Window window, boolean darkIcons, boolean paddingEnabled, boolean navigationLight, View view) {
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.darkIcons = darkIcons;
        this.paddingEnabled = paddingEnabled;
        this.window = window;
        this.navigationLight = navigationLight;
        this.view = view;
    }

    /**
     * Looks up the framework dimension "status_bar_height". getIdentifier returns 0 when the
     * resource is not found, and that gives a height of 0.
     */
    public static int getStatusBarHeight(Context context) {
        if (isPreKitKat()) {
            return 0;
        }
        Context applicationContext = context.getApplicationContext();
        int identifier = applicationContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? applicationContext.getResources().getDimensionPixelSize(identifier) : 0;
    }

    public static Builder builder(Activity activity) {
        StatusBarHelper.Builder builder = new StatusBarHelper.Builder();
        builder.window = activity.getWindow();
        return builder;
    }

    public static boolean isPreKitKat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Uses the same lookup as getStatusBarHeight, for "navigation_bar_height". The result is only
     * the resource size and does not show whether a navigation bar is actually on screen.
     */
    public static int getNavigationBarHeight(Context context) {
        if (isPreKitKat()) {
            return 0;
        }
        Context applicationContext = context.getApplicationContext();
        int identifier = applicationContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return identifier > 0 ? applicationContext.getResources().getDimensionPixelSize(identifier) : 0;
    }
}
