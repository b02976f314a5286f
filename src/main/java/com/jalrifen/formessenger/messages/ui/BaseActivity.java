/*
 * Base screen for the app's activities. onCreate picks a theme from ChatTheme and a font size from
 * AppPreferences, makes the window full-screen, inflates the subclass layout and opens a Realm,
 * then runs the subclass hooks in a fixed order. If App reports disabled or Realm cannot be
 * opened, a bottom dialog appears, and dismissing it finishes the activity. onDestroy closes the
 * Realm and then calls releaseResources. Helpers put fragments into the view_list container and
 * cache view lookups.
 */
package com.jalrifen.formessenger.messages.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.App;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.reaction.UninstallDialog;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.permissions.PermissionHelper;

import io.realm.Realm;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity implements MessageView {

    /**
     * Default Realm opened in onCreate. It stays null if opening failed, so subclasses must check
     * it before use.
     */
    protected Realm realm;
    /**
     * Raw map from view id to the View found for it, created on first use by findCachedView.
     */
    private HashMap viewCache;
    static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(BaseActivity.class), "permissionUtil", "getPermissionUtil()Lcom/jalrifen/formessenger/messages/permissions/PermissionHelper;"))};

    /**
     * Kotlin lazy for a PermissionHelper. The helper is built on first access, not when the
     * activity is constructed.
     */
    private final Lazy permissionUtil;

    public BaseActivity() {
        // Lazily created permission helper bound to this activity
        Function0<PermissionHelper> initializer = () -> new PermissionHelper(this);
        Intrinsics.checkParameterIsNotNull(initializer, "initializer");
        // LazyKt.lazy with no mode argument uses synchronized initialization, so concurrent first
        // reads create only one helper.
        permissionUtil = LazyKt.lazy(initializer);
    }

    /**
     * Called after setContentView and the Realm attempt, with the same bundle onCreate got, which
     * is null on a fresh start.
     */
    public abstract void initContent(Bundle savedInstanceState);

    public abstract void initListeners();

    public abstract void loadData();

    public abstract void releaseResources();

    /**
     * Called after the window flags are set but before the font style and layout, so work that
     * must come before inflation goes here.
     */
    public abstract void setupBeforeContent();

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the window and
        // inflated views pick it up. A null style, or any enum value not listed below, falls back
        // to the dark theme.
        ChatTheme.ThemeStyle themeType = ChatTheme.getThemeStyle();
        if (themeType != null) {
            int style;
            switch (themeType) {
                case LIGHT:
                case MESSENGER_OS:
                    style = R.style.AppTheme_Base_Light;
                    break;
                case RAIN:
                    style = R.style.AppTheme_Base_Rain;
                    break;
                case BACKGROUND_LIGHT:
                    style = R.style.AppTheme_Base_BackgroundLight;
                    break;
                case BACKGROUND_DARK:
                case BACKGROUND_CUSTOM:
                    style = R.style.AppTheme_Base_BackgroundDark;
                    break;
                case RYAN:
                    style = R.style.AppTheme_Base_Ryan;
                    break;
                case PINK:
                    style = R.style.AppTheme_Base_Pink;
                    break;
                case NOEL:
                    style = R.style.AppTheme_Base_Noel;
                    break;
                case CITY:
                    style = R.style.AppTheme_Base_City;
                    break;
                case GOLD:
                    style = R.style.AppTheme_Base_Gold;
                    break;
                case ELECTRONIC:
                    style = R.style.AppTheme_Base_Electronic;
                    break;
                default:
                    style = R.style.AppTheme_Base_Dark;
                    break;
            }
            setTheme(style);
        } else {
            setTheme(R.style.AppTheme_Base_Dark);
        }
        super.onCreate(savedInstanceState);
        // Fullscreen view
        Window window = getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        Intrinsics.checkExpressionValueIsNotNull(decorView, "window.decorView");
        // LAYOUT_FULLSCREEN lets content draw under the status bar. LAYOUT_STABLE keeps the insets
        // the layout sees steady when system bars hide or show.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        this.setupBeforeContent();
        // Font size style chosen in preferences
        Resources.Theme theme = this.getTheme();
        Intrinsics.checkExpressionValueIsNotNull(theme, "theme");
        Intrinsics.checkParameterIsNotNull(theme, "theme");
        // The stored FONT_SIZE runs from 1 (smallest) to 5 (largest). A stored 3, a missing key or
        // any out-of-range value uses the standard FontStyle. applyStyle with force true overrides
        // matching attributes of the base theme, so a stored 5 layers FontStyle_Large over the
        // chosen base. It must run before setContentView to affect the layout.
        switch (AppPreferences.Companion.getInstance().getInt("FONT_SIZE", 3)) {
            case 1:
                theme.applyStyle(R.style.FontStyle_Small, true);
                break;
            case 2:
                theme.applyStyle(R.style.FontStyle_MediumSmall, true);
                break;
            case 3:
            default:
                theme.applyStyle(R.style.FontStyle, true);
                break;
            case 4:
                theme.applyStyle(R.style.FontStyle_MediumLarge, true);
                break;
            case 5:
                theme.applyStyle(R.style.FontStyle_Large, true);
                break;
        }
        setContentView(this.getLayoutId());
        // Records whether the dialog is already up, so a disabled app whose Realm also fails to
        // open gets one dialog, not two.
        boolean shown = false;
        if (App.isDisabled()) {
            showBottomDialog();
            shown = true;
        }
        // On failure realm stays null and setup continues, so the hooks below still run while the
        // dialog is showing.
        try {
            realm = Realm.getDefaultInstance();
        } catch (Exception e) {
            e.printStackTrace();
            if (!shown) {
                showBottomDialog();
            }
        }
        // These hooks run in this fixed order after the layout is set, so each of them can look up
        // views.
        initContent(savedInstanceState);
        loadData();
        initListeners();
    }

    /**
     * Shows an UninstallDialog at the bottom of the screen, full width, on a transparent
     * background, with the animation_up transition. Each window change is skipped when the dialog
     * has no window. Exceptions are printed and swallowed, so onCreate carries on.
     */
    private void showBottomDialog() {
        try {
            UninstallDialog dialog = new UninstallDialog(this);
            Window window = dialog.getWindow();
            // The attributes object is edited in place, without setAttributes, before show is
            // called.
            WindowManager.LayoutParams wlp = window != null ? window.getAttributes() : null;
            if (wlp != null) {
                wlp.gravity = Gravity.BOTTOM;
            }
            Window layoutWindow = dialog.getWindow();
            if (layoutWindow != null) {
                layoutWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            Window backgroundWindow = dialog.getWindow();
            if (backgroundWindow != null) {
                backgroundWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            Window animationWindow = dialog.getWindow();
            if (animationWindow != null) {
                WindowManager.LayoutParams animationAttributes = animationWindow.getAttributes();
                if (animationAttributes != null) {
                    animationAttributes.windowAnimations = R.style.animation_up;
                }
            }
            dialog.show();
            // Any later dismissal of the dialog finishes the activity.
            dialog.setOnDismissListener(dialog1 -> this.finish());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rejects a null message; nothing is logged.
     */
    @Override
    public final void logMessage(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
    }

    @Override
    public final void showToast(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
        // Adds one fixed string entry to the bundle before the superclass stores its own state.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // releaseResources runs after the Realm is already closed, so subclasses cannot query it
        // there.
        if (realm != null) {
            realm.close();
        }
        releaseResources();
        super.onDestroy();
    }

    /**
     * Shows the fragment if it is already added, or otherwise adds it to view_list under
     * tagFragment. The transaction goes on the back stack under that tag, so Back reverses it.
     * commit schedules the change for later and throws if state has already been saved.
     */
    public final void showFragment(Fragment fragment, String tagFragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(tagFragment, "tagFragment");
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(beginTransaction, "supportFragmentManager.beginTransaction()");

        if (fragment.isAdded()) {
            beginTransaction.show(fragment);
        } else {
            beginTransaction.add(R.id.view_list, fragment, tagFragment);
        }
        beginTransaction.addToBackStack(tagFragment);
        beginTransaction.commit();
    }

    /**
     * Nothing is replaced here. Like showFragment, it adds or shows the fragment and leaves
     * whatever is already in view_list in place.
     */
    public final void replaceFragment(Fragment fragment, String tagFragment) {
        Intrinsics.checkParameterIsNotNull(fragment, "fragment");
        Intrinsics.checkParameterIsNotNull(tagFragment, "tagFragment");
        FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(beginTransaction, "supportFragmentManager.beginTransaction()");
        // Same steps as showFragment apart from this extra call first (an unidentified no-argument
        // call in the first commit; isEmpty has no side effect).
        beginTransaction.isEmpty();

        if (fragment.isAdded()) {
            beginTransaction.show(fragment);
        } else {
            beginTransaction.add(R.id.view_list, fragment, tagFragment);
        }
        beginTransaction.addToBackStack(tagFragment);
        beginTransaction.commit();
    }

    /**
     * Calls findViewById only on the first request for id x and returns the cached View after
     * that. A null result is stored too, but get returns null for it, so the lookup repeats on the
     * next call. Nothing in this class clears the cache.
     */
    public View findCachedView(int x) {
        if (viewCache == null) viewCache = new HashMap();

        View view = (View) viewCache.get(x);
        if (view == null) {
            View findViewById = findViewById(x);
            viewCache.put(x, findViewById);
            return findViewById;
        }
        return view;
    }
}
