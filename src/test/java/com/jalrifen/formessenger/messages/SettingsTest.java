/*
 * Robolectric tests that drive the settings pages as a user would and check the stored
 * preferences, the ChatTheme state, the started intents and the shown views. Each test gets a
 * fresh Host activity in setUp, opens a page through the host's showFragment, and acts on it
 * through the shared helpers: find, clickItem, clickSetting, touchPickerDialog and await. Work
 * posted to the main looper runs only when idle() is called, so every helper that taps also idles.
 * Pages that apply a theme are expected to finish the host and start its own intent again, which
 * assertRestarted checks.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.ads.AdManager;
import com.jalrifen.formessenger.messages.model.AppModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.background.BackgroundFragment;
import com.jalrifen.formessenger.messages.ui.font.FontFragment;
import com.jalrifen.formessenger.messages.ui.main.MainActivity;
import com.jalrifen.formessenger.messages.ui.settings.SettingsFragment;
import com.jalrifen.formessenger.messages.ui.settings.adapter.SettingsAdapter;
import com.jalrifen.formessenger.messages.ui.sounds.SoundFragment;
import com.jalrifen.formessenger.messages.ui.theme.BubbleStyleFragment;
import com.jalrifen.formessenger.messages.ui.themes.ThemesFragment;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.ThemesImageView;
import com.jalrifen.formessenger.messages.views.rating.RatingDialog;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.LEGACY) // no native graphics runtime on Linux Arm
public class SettingsTest {
    /** Hosts the settings pages the way the home screen does, until MainActivity builds. */
    public static class Host extends BaseActivity {
        /**
         * Only the layout is supplied; the empty hooks mean nothing else runs on create, so a page
         * added by a test is the only content the host holds.
         */
        @Override public int getLayoutId() { return R.layout.activity_main; }
        @Override public void setupBeforeContent() {}
        @Override public void initContent(Bundle savedInstanceState) {}
        @Override public void loadData() {}
        @Override public void initListeners() {}
        @Override public void releaseResources() {}
    }

    /**
     * Rebuilt for every test by setUp, so no back stack, started intent or finishing state carries
     * over between tests.
     */
    private Host host;
    /**
     * Used both to preset values before a page opens and to read what a page saved after apply.
     */
    private AppPreferences prefs;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so fragment transactions
        // can run on it at once.
        host = Robolectric.buildActivity(Host.class).setup().get();
        prefs = AppPreferences.getInstance();
    }

    private void idle() {
        // Robolectric's paused main looper holds posted tasks until this runs them; without it
        // fragment transactions and click callbacks would stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    private void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps, about five seconds, idling each time so
        // results posted back from other threads get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // Checks once more after the loop, so a timeout fails the test instead of letting it go on
        // with stale views.
        assertTrue(done.getAsBoolean());
    }

    private <T extends Fragment> T open(T fragment) {
        // The same tag is used for every page, and the idle below commits the transaction so
        // requireView works on the returned fragment.
        host.showFragment(fragment, "test");
        idle();
        return fragment;
    }

    private static <V extends View> V find(Object root, int id) {
        // root must be a Fragment or a Dialog; anything else throws ClassCastException, and a
        // fragment with no view makes requireView throw.
        return root instanceof Fragment ? ((Fragment) root).requireView().findViewById(id) : ((Dialog) root).findViewById(id);
    }

    private void clickItem(RecyclerView list, int position) {
        // A row is null until the list has been laid out, for example a list inside a freshly
        // shown dialog or a row below the screen.
        if (list.findViewHolderForAdapterPosition(position) == null) {
            // Exact 1200 by 4000 pixel specs make the list bind every row that fits in that
            // height, so a position past it still has no holder and the next line throws.
            list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1200, 4000);
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles after the click so the fragment changes, dialogs and preference writes it posts
        // are done before the caller asserts.
        idle();
    }

    private void clickSetting(SettingsFragment fragment, String name) {
        RecyclerView list = find(fragment, R.id.recycler_view_settings);
        // Rows are matched by AppModel.name, an id string such as id_themes, not by shown text, so
        // the lookup holds in any locale.
        List<AppModel> rows = ((SettingsAdapter) list.getAdapter()).settings;
        // If no row has the name, the method returns without clicking and only the caller's later
        // assertions show it.
        for (int i = 0; i < rows.size(); i++) if (name.equals(rows.get(i).name)) { clickItem(list, i); return; }
    }

    private void assertRestarted() {
        // A theme change is seen as the host finishing and then starting the very intent it was
        // launched with.
        assertTrue(host.isFinishing());
        assertEquals(host.getIntent(), shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void settingsListShowsRowsAndSendsIntents() {
        SettingsFragment settings = open(new SettingsFragment());
        RecyclerView list = find(settings, R.id.recycler_view_settings);
        // At least ten rows means the whole settings list was built, not a partial or empty
        // adapter.
        assertTrue(list.getAdapter().getItemCount() >= 10);
        // The ad frame stays hidden when no ad is shown.
        assertEquals(View.GONE, find(settings, R.id.fl_ad_settings).getVisibility());
        // Position 0 can be read without clickItem because the host's setup already laid out the
        // list on the tall screen.
        View themesRow = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(host.getString(R.string.themes), ((TextView) themesRow.findViewById(R.id.txt_name_setting)).getText().toString());
        assertNotNull(((ImageView) themesRow.findViewById(R.id.img_icon_settings)).getDrawable());

        clickSetting(settings, "id_feed_back");
        // The feedback row starts a chooser, so the mail intent sits inside it under EXTRA_INTENT
        // rather than being the started intent itself.
        Intent mail = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Request " + host.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        clickSetting(settings, "id_policy");
        assertEquals(Uri.parse(host.getString(R.string.link_policy)), shadowOf(host).getNextStartedActivity().getData());
        clickSetting(settings, "id_ads_app");
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().contains("com.keyboard3d.colorkeyboard.neonrgb"));
        clickSetting(settings, "id_rate");
        // The rate row opens a dialog instead of starting an activity, so it is checked through
        // the latest shown dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    @Test
    public void contactsSwitchAndUnpaidRemoveAdsInTheHomeScreen() throws Exception {
        Phone.register();
        Launcher.grant();
        Launcher.makeDefault();
        // Uses the real home screen so the settings page and the conversation list live in one
        // activity and the contact toggle can be seen to act on the list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("tag_fragment_settings");
        // Reads the stored state before tapping, with true as the default, so the test holds
        // whichever way the flag started.
        boolean shown = prefs.getBoolean("status_visible_contact", true);
        clickSetting(settings, "id_visible_contact");
        // The default passed here is the old value, so a missing key makes the assertion fail
        // instead of passing by accident.
        assertEquals(!shown, prefs.getBoolean("status_visible_contact", shown));
        // Worked case: if contacts were shown (true), the tap stores false and the contact list
        // becomes GONE; if hidden, it becomes VISIBLE.
        assertEquals(shown ? View.GONE : View.VISIBLE, main.getHomeFragment().conversationFragment.requireView().findViewById(R.id.recycler_view_contact).getVisibility());
        clickSetting(settings, "id_remove_ads");
        // Without a purchase the remove-ads row must leave the flag false.
        assertFalse(prefs.getBoolean("key_remove_ads_app", false));
    }

    @Test
    public void pageRowsOpenTheirPagesOnceWhenNoAdLoads() {
        AdManager.setInstance(null); // as at app start: the first ad load fails after the first tap
        SettingsFragment settings = open(new SettingsFragment());
        // Each pair is a settings row id and the fragment tag its page is added under.
        String[][] pages = {{"id_themes", "tag_fragment_themes"}, {"id_background", "tag_fragment_background"},
                {"id_font", "tag_fragment_fonts"}, {"id_bubble", "tag_fragment_bubble"}, {"id_sound", "tag_fragment_sounds"}};
        for (String[] page : pages) {
            clickSetting(settings, page[0]);
            // The tag is passed as the message so a failure names the page that did not open.
            assertTrue(page[1], host.getSupportFragmentManager().findFragmentByTag(page[1]).isVisible());
            host.getSupportFragmentManager().popBackStackImmediate();
            // After one pop the tag must be gone, which shows a single tap added only one copy of
            // the page.
            assertEquals(page[1], null, host.getSupportFragmentManager().findFragmentByTag(page[1]));
        }
    }

    @Test
    public void themePickedAndAppliedRestartsInThatTheme() {
        ThemesFragment themes = open(new ThemesFragment());
        RecyclerView grid = find(themes, R.id.recycler_view_themes);
        // Eleven entries in the theme grid; position 1 opens a preview dialog whose apply button
        // writes the theme.
        assertEquals(11, grid.getAdapter().getItemCount());
        clickItem(grid, 1);
        find(ShadowDialog.getLatestDialog(), R.id.txt_apply).performClick();
        // The audio theme value goes to the default shared preferences, not to AppPreferences, so
        // it is read from there.
        assertEquals("black", android.preference.PreferenceManager.getDefaultSharedPreferences(host).getString("audio_theme_model_value", ""));
        // Applying the dark theme also sets sent text to white and marks the bubble as selected,
        // all before the restart.
        assertEquals(Color.WHITE, prefs.getInt("key_text_color_sent", 0));
        assertTrue(prefs.getBoolean("key_is_select_bubble", false));
        assertEquals(ChatTheme.ThemeStyle.DARK, ChatTheme.getTheme());
        assertRestarted();
    }

    @Test
    public void starThemeSavesStarCountAndColour() {
        // Position 2 of the theme grid opens the star theme editor rather than a preview dialog,
        // under the tag read below.
        clickItem(find(open(new ThemesFragment()), R.id.recycler_view_themes), 2);
        Fragment star = host.getSupportFragmentManager().findFragmentByTag("tag_fragment_custom_theme");
        ((SeekBar) find(star, R.id.star_seek_bar)).setProgress(4);
        // Progress 4 is the top step, labelled largest, and it is stored as 5: the saved count is
        // progress plus one.
        assertEquals(host.getString(R.string.largest), ((TextView) find(star, R.id.txt_number_star)).getText().toString());
        find(star, R.id.relative_custom_color).performClick();
        // The colour dialog's list is not laid out yet, so clickItem forces layout; position 2
        // picks the third colour of list_color_star.
        clickItem(find(ShadowDialog.getLatestDialog(), R.id.recycler_view_gradient), 2);
        find(star, R.id.txt_apply_custom_color).performClick();
        assertEquals(5, prefs.getInt("key_number_star", 0));
        assertEquals(Color.parseColor(host.getResources().getStringArray(R.array.list_color_star)[2]), prefs.getInt("key_color_star", 0));
        assertEquals(ChatTheme.ThemeStyle.STAR_WARS, ChatTheme.getTheme());
        assertRestarted();
    }

    @Test
    public void gradientBackgroundAppliedShowsBehindTheChat() throws Exception {
        BackgroundFragment background = open(new BackgroundFragment());
        RecyclerView palettes = find(background, R.id.recycler_view_gallery);
        // The custom entry, then one palette per colour pair of each list.
        assertEquals(1 + (host.getResources().getStringArray(R.array.list_color_background_light).length
                + host.getResources().getStringArray(R.array.list_color_background_dark).length) / 2, palettes.getAdapter().getItemCount());
        clickItem(palettes, 1);
        String[] light = host.getResources().getStringArray(R.array.list_color_background_light);
        // Position 1 is the first palette, built from light[0] and light[1]; picking it stores the
        // two colours as ints joined by a slash.
        assertEquals(Color.parseColor(light[0]) + "/" + Color.parseColor(light[1]), prefs.getString("key_list_colors_background_gradient", ""));
        find(background, R.id.txt_apply_background).performClick();
        assertEquals(ChatTheme.ThemeStyle.BACKGROUND_LIGHT, ChatTheme.getTheme());
        assertRestarted();
        // Once the theme is stored, a fresh home screen is built to check the chat really draws
        // the chosen background.
        Launcher.prepare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.img_new).performClick();
        idle();
        View chat = main.getSupportFragmentManager().findFragmentByTag("tag_fragment_new_chat").requireView();
        // The wallpaper view is the chat layout's first child; a PaintDrawable background shows
        // the gradient was painted, not a picture.
        View wallpaper = ((ViewGroup) chat).getChildAt(0);
        assertTrue(wallpaper instanceof ThemesImageView);
        assertTrue(wallpaper.getBackground() instanceof PaintDrawable);
    }

    @Test
    public void customBackgroundPickedCroppedBlurredAndApplied() throws Exception {
        File picked = new File(host.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A plain 900 by 900 square gives the crop step a known size to cut from.
            Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundFragment background = open(new BackgroundFragment());
        // Position 0 is the custom-picture entry, which asks for storage permissions before the
        // picker can open.
        clickItem(find(background, R.id.recycler_view_gallery), 0);
        // The storage permissions are asked for first; once granted the picker opens.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(host.getApplication()).grantPermissions(storage);
        // Both results are 0, PERMISSION_GRANTED, and the request code is taken from the last
        // request so the fragment matches it.
        host.onRequestPermissionsResult(shadowOf(host).getLastRequestedPermission().requestCode, storage, new int[]{0, 0});
        Intent chooser = shadowOf(host).getNextStartedActivity();
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(host).getNextStartedActivity();
        // The crop activity is only created; that is enough for it to set the result intent that
        // is then fed back to the host.
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Uri output = shadowOf(cropper).getResultIntent().getParcelableExtra("crop_output");
        // Worked numbers: a 2:3 crop at most 500 wide turns the 900 square into 500 by 750.
        Bitmap cropped = BitmapFactory.decodeStream(new java.io.FileInputStream(output.getPath()));
        assertEquals(500, cropped.getWidth());
        assertEquals(750, cropped.getHeight());
        ImageView image = find(background, R.id.img_background);
        // The preview is set only after the cropped picture is loaded and blurred off the main
        // thread, so the test polls for it.
        await(() -> image.getDrawable() != null);
        find(background, R.id.txt_apply_background).performClick();
        // The crop output uri is stored both in preferences and in ChatTheme, and the custom
        // background style is chosen.
        assertEquals(output.toString(), prefs.getString("key_uri_background", ""));
        assertEquals(output.toString(), ChatTheme.getBackgroundUri());
        assertEquals(ChatTheme.ThemeStyle.BACKGROUND_CUSTOM, ChatTheme.getTheme());
        assertRestarted();
    }

    @Test
    public void secondCropOfTheCustomBackgroundReplacesThePreview() throws Exception {
        // Permissions granted up front mean the custom entry opens the picker straight away, so
        // the loop needs no permission result.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackgroundFragment background = open(new BackgroundFragment());
        ((SeekBar) find(background, R.id.sb_blur)).setProgress(0);
        ImageView image = find(background, R.id.img_background);
        // The small picture goes first, so the wait for width 500 fails if the first crop's
        // preview is not replaced.
        for (int size : new int[] {90, 900}) {
            File picked = new File(host.getCacheDir(), "picked" + size + ".png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clickItem(find(background, R.id.recycler_view_gallery), 0);
            shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            Intent crop = shadowOf(host).getNextStartedActivity();
            Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
            shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            // The crop is 2:3 and at most 500 wide: 60 from the small picture, 500 from the large.
            int width = size == 90 ? 60 : 500;
            // Waits for a BitmapDrawable of the expected width, not just any drawable, since the
            // first pass's preview is still showing during the second.
            await(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width);
        }
    }

    @Test
    public void fontSizeApplied() {
        FontFragment font = open(new FontFragment());
        ((SeekBar) find(font, R.id.bubble_seek_bar)).setProgress(4);
        assertEquals(host.getString(R.string.largest), ((TextView) find(font, R.id.txt_value_font_size)).getText().toString());
        // getTextSize returns a float while the dimension is a whole pixel count, so half a pixel
        // of slack is allowed.
        assertEquals(host.getResources().getDimensionPixelSize(com.intuit.ssp.R.dimen._16ssp), ((TextView) find(font, R.id.txt_body_chat_send)).getTextSize(), 0.5f);
        find(font, R.id.txt_apply_font).performClick();
        // As with the star count, the stored size is progress plus one.
        assertEquals(5, prefs.getInt("FONT_SIZE", 0));
        assertRestarted();
    }

    @Test
    public void downloadFailureFallsBackToTheDefaultFontAndItsPosition() throws Exception {
        FontFragment font = open(new FontFragment());
        // Opens the font list dialog, whose rows are then tapped through clickItem.
        find(font, R.id.relative_show_font).performClick();
        RecyclerView fonts = find(ShadowDialog.getLatestDialog(), R.id.recycler_view_font);
        // No font provider here: the request fails, the bundled font comes back and a toast tells why.
        clickItem(fonts, 4);
        await(() -> host.getString(R.string.not_connect).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(host.getString(R.string.default_font), ((TextView) find(font, R.id.txt_name_font)).getText().toString());
        find(font, R.id.txt_apply_font).performClick();
        // The defaults "x" and -1 differ from the expected values, so these pass only if apply
        // actually wrote the empty name and position 0.
        assertEquals("", prefs.getString("key_font_download", "x"));
        assertEquals(0, prefs.getInt("key_font_position", -1));
    }

    @Test
    public void bubbleStyleColoursAndGradientSavedAndReadByChatViewOnASecondVisit() {
        open(new BubbleStyleFragment());
        // The first visit is popped at once so the checks below run on a page opened a second
        // time.
        host.getSupportFragmentManager().popBackStackImmediate();
        BubbleStyleFragment bubble = open(new BubbleStyleFragment());
        // Picks bubble style 3, then the colour tab shows the colour controls checked just after.
        clickItem(find(bubble, R.id.recycler_view_style), 3);
        find(bubble, R.id.txt_color).performClick();
        assertEquals(View.VISIBLE, find(bubble, R.id.linear_color).getVisibility());
        find(bubble, R.id.linear_text_sent).performClick();
        View picker = find(bubble, R.id.color_picker_view);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; this touch
        // picks a colour at (10, 100) for the sent text.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        // The preview bubble's text colour is taken as the picked colour, so the test needs no
        // knowledge of the wheel's colour map.
        int picked = ((TextView) find(bubble, R.id.txt_body_chat_send)).getCurrentTextColor();
        find(bubble, R.id.txt_apply_bubble).performClick();
        assertEquals(host.getString(R.string.save_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs.getInt("key_style_bubble", 0));
        assertEquals(picked, prefs.getInt("key_text_color_sent", 0));

        find(bubble, R.id.linear_bubble_sent).performClick();
        // Gradient position 0 is the preset of the three colours below, stored as ints joined by
        // slashes.
        clickItem(find(bubble, R.id.recycler_view_gradient), 0);
        int[] preset = {Color.parseColor("#FF8FB2"), Color.parseColor("#A997FD"), Color.parseColor("#00E5FF")};
        assertEquals(preset[0] + "/" + preset[1] + "/" + preset[2], prefs.getString("key_list_colors_gradient", ""));

        // A new ChatView built after the saves shows that saved values are what a chat bubble
        // reads.
        ChatView chat = new ChatView(host, Robolectric.buildAttributeSet().build());
        // Marks the view as a sent bubble so it takes the sent text colour.
        chat.setIsSend(true);
        assertEquals(picked, chat.getCurrentTextColor());
        assertEquals(3, ChatTheme.getBubbleStyle());
        assertEquals(preset[2], ChatTheme.ThemeHelper.loadGradientColors()[2]);
    }

    /** Touches the colour wheel of the open picker dialog at (x, y). */
    private static void touchPickerDialog(int x, int y) {
        View picker = find(ShadowDialog.getLatestDialog(), R.id.color_picker_view);
        // Laying the wheel out at 200 by 200 gives it a size, so the touch coordinates fall inside
        // it.
        picker.layout(0, 0, 200, 200);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void advancedTwoColourGradientPickedInTheDialog() {
        BubbleStyleFragment bubble = open(new BubbleStyleFragment());
        // The stored first colour is later compared with this value to prove the touch changed it.
        int before = ChatTheme.ThemeHelper.loadGradientColors()[0];
        find(bubble, R.id.linear_bubble_sent).performClick();
        find(bubble, R.id.txt_advance).performClick();
        ((android.widget.Switch) find(bubble, R.id.switch_color_three)).setChecked(false);
        find(bubble, R.id.img_color_one).performClick();
        touchPickerDialog(10, 100);
        find(bubble, R.id.txt_apply_bubble).performClick();
        String[] stored = prefs.getString("key_list_colors_gradient", "").split("/");
        assertEquals(2, stored.length);
        assertTrue(Integer.parseInt(stored[0]) != before);
        assertEquals(Integer.parseInt(stored[0]), ChatTheme.ThemeHelper.loadGradientColors()[0]);
    }

    @Test
    public void advancedEditsOfBothSidesSavedEachWithItsOwnColourCount() {
        // The default sent gradient has three colours and the received one two.
        prefs.putString("key_list_colors_gradient", "");
        prefs.putString("key_list_colors_gradient_received", "");
        ChatTheme.setGradientColors(null);
        ChatTheme.setReceivedGradientColors(null);
        int[] before = {ChatTheme.ThemeHelper.loadGradientColors()[0], ChatTheme.ThemeHelper.loadReceivedGradientColors()[0]};
        BubbleStyleFragment bubble = open(new BubbleStyleFragment());
        find(bubble, R.id.txt_advance).performClick();
        // Each side is chosen in turn and its first colour replaced by a touch at (150, 40).
        for (int side : new int[] {R.id.linear_bubble_sent, R.id.linear_bubble_received}) {
            find(bubble, side).performClick();
            find(bubble, R.id.img_color_one).performClick();
            touchPickerDialog(150, 40);
        }
        find(bubble, R.id.txt_apply_bubble).performClick();
        String[] sent = prefs.getString("key_list_colors_gradient", "").split("/");
        String[] received = prefs.getString("key_list_colors_gradient_received", "").split("/");
        // Each side keeps its own count after the edit: three for sent, two for received.
        assertEquals(3, sent.length);
        assertTrue(Integer.parseInt(sent[0]) != before[0]);
        assertEquals(2, received.length);
        assertTrue(Integer.parseInt(received[0]) != before[1]);
    }

    @Test
    public void soundListPreviewsAndSavesTheChoice() throws Exception {
        List<DataSource> played = new ArrayList<>();
        // Every data source the player is prepared with is recorded; MediaInfo gives it a 300 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        SoundFragment sound = open(new SoundFragment());
        RecyclerView list = find(sound, R.id.recycler_view_sounds);
        // The sound list fills in asynchronously, so the test waits for all 13 entries.
        await(() -> list.getAdapter().getItemCount() == 13);
        clickItem(list, 3);
        // Tapping row 3 stores both the raw resource and the row position.
        assertEquals(R.raw.classic_ringer, prefs.getInt("key_sound_resource", 0));
        assertEquals(3, prefs.getInt("key_position_sound_selected", 0));
        // Exactly one preview plays for one tap.
        assertEquals(1, played.size());
    }
}
