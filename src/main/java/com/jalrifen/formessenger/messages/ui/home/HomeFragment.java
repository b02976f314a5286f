/*
 * Builds the home screen: a bottom bar of three tabs over a container (relative_home) that holds a
 * conversation list, a contact list and a settings screen as child fragments, each found again by
 * a fixed string tag. initFragment must run first, since tab switching only shows or hides
 * fragments that are already added under those tags. A tab tap sets currentTab, retints the icons
 * and commits one transaction that shows the chosen fragment and hides the other two. Views are
 * looked up through viewCache, which onDestroyView empties. A bottom edit bar offers delete and
 * select-all actions on the conversation list's selection.
 */
package com.jalrifen.formessenger.messages.ui.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.reaction.BottomDialog;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.conversations.ConversationFragment;
import com.jalrifen.formessenger.messages.ui.conversations.ConversationsPresenter;
import com.jalrifen.formessenger.messages.ui.conversations.adapter.ConversationAdapter;
import com.jalrifen.formessenger.messages.ui.settings.SettingsFragment;
import com.jalrifen.formessenger.messages.ui.threadlist.ContactFragment;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import io.realm.Realm;

import java.util.HashMap;

/**
 * Implements View.OnClickListener itself so the three tab layouts share one handler, which tells
 * them apart by view id.
 */
public final class HomeFragment extends BaseFragment implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Maps an Integer view id to the View found under the current root view; it is created lazily
     * by findCachedView and emptied by clearViewCache.
     */
    private HashMap viewCache;
    /**
     * Set by initFragment, either newly created or looked up by tag, so it is null if a restore
     * finds no fragment with that tag; the edit bar listeners read this field at click time and
     * check it for null.
     */
    public ContactFragment contactFragment;
    public ConversationFragment conversationFragment;
    private SettingsFragment settingsFragment;
    /**
     * 1 is messages, 2 is contacts and 3 is settings. It starts at 1 because initFragment leaves
     * only the conversation fragment visible, and any other value makes updateTabIcons tint
     * nothing.
     */
    private int currentTab = 1;

    /**
     * Looks up all three fragments by tag in the activity's fragment manager, the same manager
     * initFragment adds them to, so the tags resolve. A tag with no fragment is skipped, and all
     * changes go into one commit so the swap shows as a single step. Any exception is printed and
     * nothing is committed.
     */
    private final void switchFragment(String tag_fragment_show, String tag_fragment_hide1, String tag_fragment_hide2) {
        try {
            FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
            Intrinsics.checkExpressionValueIsNotNull(transaction, "fragmentActivity.support\u2026anager.beginTransaction()");
            Fragment fragment_show = getBaseActivity().getSupportFragmentManager().findFragmentByTag(tag_fragment_show);
            Fragment fragment_hide1 = getBaseActivity().getSupportFragmentManager().findFragmentByTag(tag_fragment_hide1);
            Fragment fragment_hide2 = getBaseActivity().getSupportFragmentManager().findFragmentByTag(tag_fragment_hide2);
            // The isHidden checks queue a show or hide only when the fragment's state actually
            // changes, so tapping the active tab again leaves the transaction empty.
            if (fragment_show != null && fragment_show.isHidden()) {
                transaction.show(fragment_show);
            }
            if (fragment_hide1 != null && !fragment_hide1.isHidden()) {
                transaction.hide(fragment_hide1);
            }
            if (fragment_hide2 != null && !fragment_hide2.isHidden()) {
                transaction.hide(fragment_hide2);
            }
            // commit schedules the transaction on the main thread, so the fragments change state
            // after this method returns.
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the active tab's icon with the theme's stroke color and the other two with its hint
     * color. For example, with currentTab 2 the contact icon gets the stroke color and the message
     * and settings icons get the hint color.
     */
    private final void updateTabIcons() {
        switch (this.currentTab) {
            case 1:
                int strokeColor = ChatTheme.getStrokeColor();
                ChatTheme.ThemeHelper.tintImageViews(strokeColor, (ImageView) findCachedView(R.id.img_tab_message));
                int hintColor = ChatTheme.getHintColor();
                ChatTheme.ThemeHelper.tintImageViews(hintColor, (ImageView) findCachedView(R.id.img_tab_contact), (ImageView) findCachedView(R.id.img_settings));
                return;
            case 2:
                int strokeColor2 = ChatTheme.getStrokeColor();
                ChatTheme.ThemeHelper.tintImageViews(strokeColor2, (ImageView) findCachedView(R.id.img_tab_contact));
                int hintColor2 = ChatTheme.getHintColor();
                ChatTheme.ThemeHelper.tintImageViews(hintColor2, (ImageView) findCachedView(R.id.img_tab_message), (ImageView) findCachedView(R.id.img_settings));
                return;
            case 3:
                int strokeColor3 = ChatTheme.getStrokeColor();
                ChatTheme.ThemeHelper.tintImageViews(strokeColor3, (ImageView) findCachedView(R.id.img_settings));
                int hintColor3 = ChatTheme.getHintColor();
                ChatTheme.ThemeHelper.tintImageViews(hintColor3, (ImageView) findCachedView(R.id.img_tab_contact), (ImageView) findCachedView(R.id.img_tab_message));
                return;
            default:
                return;
        }
    }

    @Override
    public final View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            // A null result is stored too, but it reads back as a miss, so an id that is absent
            // from the layout is searched for again on every call.
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    /**
     * checkExpressionValueIsNotNull throws if the bar cannot be found, for example after the view
     * is destroyed, so call this only while the view exists.
     */
    public final void showEditBar() {
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(R.id.relative_show_edit);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "relative_show_edit");
        // The bar slides in from below each time this is called.
        relativeLayout.setVisibility(View.VISIBLE);
        ((RelativeLayout) findCachedView(R.id.relative_show_edit)).startAnimation(AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_from_below));
    }

    /**
     * On first creation, all three fragments go into relative_home in one transaction. Contact and
     * settings are hidden before the commit, so at start only the conversation list shows, which
     * matches currentTab 1.
     */
    @Override
    public final void initFragment(Bundle savedInstanceState) {
        // Fragments are added only on first creation. After a restore, the fragment manager brings
        // back the tagged fragments itself, and adding new ones would stack duplicates in
        // relative_home: the fields are then looked up by tag.
        if (savedInstanceState == null) {
            this.conversationFragment = new ConversationFragment();
            this.settingsFragment = new SettingsFragment();
            this.contactFragment = new ContactFragment();
            try {
                FragmentTransaction transaction = getBaseActivity().getSupportFragmentManager().beginTransaction();
                Intrinsics.checkExpressionValueIsNotNull(transaction, "fragmentActivity.support\u2026anager.beginTransaction()");
                // These checks always pass because the fields were just assigned. The add order
                // sets the stacking order inside relative_home.
                if (this.conversationFragment != null) {
                    ConversationFragment conversationFragment2 = this.conversationFragment;
                    if (conversationFragment2 == null) {
                        Intrinsics.throwNpe();
                    }
                    transaction.add(R.id.relative_home, conversationFragment2, "tag_fragment_conversation");
                }
                if (this.contactFragment != null) {
                    ContactFragment contactFragment2 = this.contactFragment;
                    if (contactFragment2 == null) {
                        Intrinsics.throwNpe();
                    }
                    transaction.add(R.id.relative_home, contactFragment2, "tag_fragment_contact");
                    ContactFragment contactFragment3 = this.contactFragment;
                    if (contactFragment3 == null) {
                        Intrinsics.throwNpe();
                    }
                    transaction.hide(contactFragment3);
                }
                if (this.settingsFragment != null) {
                    SettingsFragment settingsFragment2 = this.settingsFragment;
                    if (settingsFragment2 == null) {
                        Intrinsics.throwNpe();
                    }
                    transaction.add(R.id.relative_home, settingsFragment2, "tag_fragment_settings");
                    SettingsFragment settingsFragment3 = this.settingsFragment;
                    if (settingsFragment3 == null) {
                        Intrinsics.throwNpe();
                    }
                    transaction.hide(settingsFragment3);
                }
                // If the commit or anything before it throws, the exception is printed and the
                // fields stay set, but the fragments are not added, so later tag lookups find
                // nothing.
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Each field is null when no fragment carries its tag. The casts assume that each tag
            // was only ever used for its own fragment type.
            this.conversationFragment = (ConversationFragment) getBaseActivity().getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation");
            this.settingsFragment = (SettingsFragment) getBaseActivity().getSupportFragmentManager().findFragmentByTag("tag_fragment_settings");
            this.contactFragment = (ContactFragment) getBaseActivity().getSupportFragmentManager().findFragmentByTag("tag_fragment_contact");
        }
    }

    /**
     * Uses the same lookup and null check as showEditBar, so it throws the same way if the bar
     * cannot be found.
     */
    public final void hideEditBar() {
        RelativeLayout relativeLayout = (RelativeLayout) findCachedView(R.id.relative_show_edit);
        Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "relative_show_edit");
        // The bar disappears at once, without the reverse animation.
        relativeLayout.setVisibility(View.GONE);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public final void setupViews() {
        // When getTheme returns null the switch is skipped, so the shadow stays hidden. The icons
        // are then tinted for whatever currentTab holds.
        ChatTheme.ThemeStyle theme = ChatTheme.getTheme();
        // The shadow under the tab bar is only shown with the light theme
        int visibility = View.GONE;
        if (theme != null) {
            switch (theme) {
                case LIGHT:
                    visibility = View.VISIBLE;
                    break;
                default:
                    break;
            }
        }
        findCachedView(R.id.view_shadow_home).setVisibility(visibility);
        updateTabIcons();
    }

    @Override
    public final void setupListeners() {
        ((LinearLayout) findCachedView(R.id.linear_tab_message)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.linear_tab_contact)).setOnClickListener(this);
        ((LinearLayout) findCachedView(R.id.linear_tab_settings)).setOnClickListener(this);
        ((MessengerTextView) findCachedView(R.id.txt_delete_conversation)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The conversation fragment may not exist, for example when initFragment found
                // none by its tag. In that case tapping does nothing.
                ConversationFragment fragment = conversationFragment;
                if (fragment == null) {
                    return;
                }
                try {
                    ConversationAdapter adapter = fragment.conversationAdapter;
                    if ((adapter != null ? adapter.selectedItems : null) == null) {
                        return;
                    }
                    Realm realm = fragment.realm;
                    if (realm == null) {
                        return;
                    }
                    ConversationsPresenter presenter = fragment.conversationPresenter;
                    ConversationAdapter adapter2 = fragment.conversationAdapter;
                    HashMap selectedMap = adapter2 != null ? adapter2.selectedItems : null;
                    ConversationAdapter adapter3 = fragment.conversationAdapter;
                    Boolean allSelected = adapter3 != null ? adapter3.selecting : null;
                    // Unboxing throws if the adapter's selecting is null. The catch below prints
                    // it and no dialog appears.
                    boolean selectAll = allSelected;
                    BaseActivity activity = fragment.getBaseActivity();
                    Context context = activity;
                    String message = activity.getString(R.string.dialog_delete);
                    String positiveText = activity.getString(R.string.delete);
                    BottomDialog.ConfirmListener listener = new ConversationsPresenter.ConversationDeleteObserver(presenter, selectAll, activity, selectedMap, realm);
                    BottomDialog dialog = new BottomDialog(context, message, positiveText, listener);
                    // Show the confirmation at the bottom, full width, sliding up
                    Window window = dialog.getWindow();
                    // The window is adjusted before show() so the dialog first appears with these
                    // settings: bottom gravity, full width, wrapped height, transparent background
                    // and the animation_up style.
                    WindowManager.LayoutParams params = window != null ? window.getAttributes() : null;
                    if (params != null) {
                        params.gravity = Gravity.BOTTOM;
                    }
                    Window window1 = dialog.getWindow();
                    if (window1 != null) {
                        window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    Window window2 = dialog.getWindow();
                    if (window2 != null) {
                        // A fully transparent background leaves only the dialog's own layout
                        // visible, not the default window frame.
                        window2.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                    Window window3 = dialog.getWindow();
                    if (window3 != null) {
                        WindowManager.LayoutParams attributes = window3.getAttributes();
                        if (attributes != null) {
                            attributes.windowAnimations = R.style.animation_up;
                        }
                    }
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((MessengerTextView) findCachedView(R.id.txt_all_select)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConversationFragment fragment = conversationFragment;
                if (fragment == null) {
                    return;
                }
                try {
                    ConversationAdapter adapter = fragment.conversationAdapter;
                    Boolean allSelected = adapter != null ? adapter.selecting : null;
                    ConversationAdapter adapter2 = fragment.conversationAdapter;
                    if (adapter2 != null) {
                        adapter2.setSelecting(!allSelected.booleanValue(), true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The base class hooks loadData, prepare and release need no work here, so their bodies are
     * empty.
     */
    @Override
    public final void loadData() {
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final void release() {
    }

    @Override
    public final void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    // Shows the tapped tab's fragment and hides the other two
    @Override
    public final void onClick(View view) {
        // A null view or an id other than the three tab layouts is ignored. currentTab is set
        // before updateTabIcons because that method reads it. Example: tapping linear_tab_contact
        // sets 2, then shows the contact fragment and hides settings and conversation.
        Integer id = view != null ? Integer.valueOf(view.getId()) : null;
        if (id == null) {
            return;
        }
        if (id.intValue() == R.id.linear_tab_message) {
            this.currentTab = 1;
            updateTabIcons();
            switchFragment("tag_fragment_conversation", "tag_fragment_settings", "tag_fragment_contact");
        } else if (id.intValue() == R.id.linear_tab_contact) {
            this.currentTab = 2;
            updateTabIcons();
            switchFragment("tag_fragment_contact", "tag_fragment_settings", "tag_fragment_conversation");
        } else if (id.intValue() == R.id.linear_tab_settings) {
            this.currentTab = 3;
            updateTabIcons();
            switchFragment("tag_fragment_settings", "tag_fragment_conversation", "tag_fragment_contact");
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * An empty nested class whose constructor is private; its only instance is the static
     * Companion field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
