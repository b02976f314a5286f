/*
 * Shows the chat themes in a two-column grid and applies the one the user picks. prepare attaches
 * a ThemesPresenter to this fragment, and loadData passes the repository's theme list to
 * showThemes, which fills the ThemeAdapter created in initFragment. Choosing a theme either opens
 * the custom-theme screen or remembers the model and shows a bottom ApplyDialog. Confirming the
 * dialog calls onApply, which writes the theme settings to preferences and restarts the activity.
 * View lookups go through a per-fragment cache that is cleared when the view is destroyed.
 */
package com.jalrifen.formessenger.messages.ui.themes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.model.ThemesModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.prefs.AudioSettings;
import com.jalrifen.formessenger.messages.reaction.ApplyDialog;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.theme.adapter.ThemeAdapter;
import com.jalrifen.formessenger.messages.ui.theme.fragment.CustomThemeFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ThemesFragment extends BaseFragment implements ApplyDialog.ApplyListener, ThemeAdapter.ThemeSelectListener, ThemesView {
    public static final ThemesFragmentCompanion companion = new ThemesFragmentCompanion((byte) 0);
    private AudioSettings preference;
    private ThemesPresenter themesPresenter;
    private ThemeAdapter themeAdapter;
    /**
     * Maps view ids to views already found under the current root view. It is created on first
     * lookup.
     */
    private HashMap viewCache;
    /**
     * onThemeSelected shows the apply dialog only when this is 4. Nothing in this class changes
     * it.
     */
    private int dialogStyle = 4;
    /**
     * Set by onThemeSelected and read by onApply. Selecting a Star Wars style theme does not set
     * it.
     */
    private ThemesModel themeModel;
    private ApplyDialog themeDialog;

    /**
     * Returns the cached view or looks it up under getView() and caches it. It returns null when
     * the fragment has no view yet. A null lookup is cached as null and retried on the next call.
     */
    @Override
    public final View findCachedView(int viewId) {
        if (viewCache == null) viewCache = new HashMap();
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) return null;
            view = (View) root.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public final void onApply() {
        try {
            ThemesModel currentTheme = this.themeModel;
            // Only the ids "light", "black" and "star_wars" set key_is_select_bubble to true. Any
            // other id sets it to false.
            if ("light".equals(currentTheme.idTheme)) AppPreferences.companion.getInstance().putBoolean("key_is_select_bubble", true);
            else {
                if ("black".equals(currentTheme.idTheme)) AppPreferences.companion.getInstance().putBoolean("key_is_select_bubble", true);
                else {
                    if ("star_wars".equals(currentTheme.idTheme)) AppPreferences.companion.getInstance().putBoolean("key_is_select_bubble", true);
                    else AppPreferences.companion.getInstance().putBoolean("key_is_select_bubble", false);
                }
            }
            // Saves the theme id and the sent and received text colors, so they hold after the
            // restart below.
            AudioSettings settings = this.preference;
            settings.themeModel.setValue(this.themeModel.idTheme);
            AppPreferences prefs = AppPreferences.companion.getInstance();
            prefs.putInt("key_text_color_sent", currentTheme.textColorSent);
            prefs = AppPreferences.companion.getInstance();
            prefs.putInt("key_text_color_received", currentTheme.textColorReceived);
            this.getBaseActivity().setTheme(themeModel.style);
            // The activity's theme is set before the helper applies the chat theme, and both
            // happen before the restart.
            ChatTheme.ThemeHelper.applyThemeChecked(themeModel.theme, (Context) this.getBaseActivity());
            // Restart the activity so the new theme takes effect
            this.getBaseActivity().finish();
            this.getBaseActivity().startActivity(this.getBaseActivity().getIntent());
        } catch (Exception e) {
            // Any failure is printed and swallowed. Preferences written before the failing step
            // stay written.
            e.printStackTrace();
        }
    }

    @Override
    public final void initFragment(Bundle bundle) {
        // onApply reads this, so it must exist before a theme can be applied.
        this.preference = new AudioSettings((Context) this.getBaseActivity());
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.recycler_view_themes);
        // Two columns, so themes are laid out in pairs.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new GridLayoutManager((Context) this.getBaseActivity(), 2)));
        // showThemes writes into this adapter, so it needs initFragment to have run first.
        this.themeAdapter = new ThemeAdapter((ThemeAdapter.ThemeSelectListener) this);
        recyclerView = (RecyclerView) this.findCachedView(R.id.recycler_view_themes);
        ThemeAdapter adapter = this.themeAdapter;
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
    }

    @Override
    public final void onThemeSelected(ThemesModel themesModel) {
        // The Star Wars style opens the custom theme screen instead of the apply dialog.
        if (themesModel.theme == ChatTheme.ThemeStyle.STAR_WARS) {
            this.getBaseActivity().replaceFragment((Fragment) (new CustomThemeFragment()), "tag_fragment_custom_theme");
        } else {
            this.themeModel = themesModel;

            try {
                if (this.dialogStyle == 4) {
                    this.themeDialog = new ApplyDialog((Context) this.getBaseActivity(), (ApplyDialog.ApplyListener) this);
                    ApplyDialog dialog = this.themeDialog;
                    WindowManager.LayoutParams attributes;
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) attributes = window.getAttributes();
                        else attributes = null;
                    } else attributes = null;

                    // Pins the dialog to the screen bottom.
                    if (attributes != null) attributes.gravity = Gravity.BOTTOM;

                    dialog = this.themeDialog;
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        // Full screen width, with the height sized to the dialog's content.
                        if (window != null) window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    }

                    dialog = this.themeDialog;
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        // A transparent window background lets only the dialog layout's own
                        // drawing show.
                        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }

                    dialog = this.themeDialog;
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            attributes = window.getAttributes();
                            // Uses the slide-up animation style for showing and hiding the bottom
                            // dialog.
                            if (attributes != null) attributes.windowAnimations = R.style.animation_up;
                        }
                    }
                    dialog = this.themeDialog;
                    // Confirming this dialog calls back into onApply, which uses the themeModel
                    // stored above.
                    if (dialog != null) dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void showThemes(ArrayList<ThemesModel> values) {
        ThemeAdapter adapter = this.themeAdapter;
        // An empty list is ignored and keeps whatever the grid already shows. Otherwise the
        // adapter's contents are replaced.
        if (values.size() != 0) {
            adapter.getArrayThemes().clear();
            adapter.getArrayThemes().addAll((Collection) values);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_themes;
    }

    @Override
    public final void setupViews() {
        // Tints the back arrow with the theme's stroke color so it matches the current theme.
        int color = ChatTheme.getStrokeColor();
        ImageView[] views = new ImageView[1];
        ImageView backView = (ImageView) this.findCachedView(R.id.img_back_themes);
        views[0] = backView;
        ChatTheme.ThemeHelper.tintImageViews(color, views);
    }

    @Override
    public final void setupListeners() {
        ImageView backView = (ImageView) this.findCachedView(R.id.img_back_themes);
        backView.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                getBaseActivity().onBackPressed();
            }
        }));
    }

    @Override
    public final void loadData() {
        ThemesPresenter presenter = this.themesPresenter;
        // Skips loading when the presenter holds no view. It also needs prepare to have created
        // the presenter.
        ThemesView themesView = (ThemesView) presenter.view;
        if (themesView != null) {
            // The repository instance is fetched, but the theme list comes from the static
            // buildThemes.
            MessageRepository.RepositoryHolder.getRepository();
            themesView.showThemes(MessageRepository.buildThemes());
        }

    }

    @Override
    public final void prepare() {
        // Creates the presenter and attaches this fragment as its view. loadData and release both
        // read this presenter.
        this.themesPresenter = new ThemesPresenter();
        ThemesPresenter presenter = this.themesPresenter;
        presenter.attachView((ThemesView) this);
    }

    @Override
    public final void release() {
        ThemesPresenter presenter = this.themesPresenter;
        // Hands presenter teardown to BasePresenter.destroy.
        presenter.destroy();
    }

    @Override
    public final void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) cache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache keeps views from the destroyed hierarchy from being returned after a
        // new view is created.
        this.clearViewCache();
    }

    /**
     * Holds no state. The byte constructor only delegates to the private one.
     */
    public static final class ThemesFragmentCompanion {
        private ThemesFragmentCompanion() {
        }

        public ThemesFragmentCompanion(byte marker) {
            this();
        }
    }
}
