/*
 * Builds the app's custom views and dialogs inside a bare BaseActivity host under Robolectric, and
 * checks what they draw, lay out, copy, start or report back. setUp creates the host, grants the
 * phone-state permission and registers two subscriptions: Work in slot 0 and Home in slot 1. The
 * SIM and message-details checks rely on these. Views are added to the host and then measured,
 * laid out or run through the main looper before their paint, padding or children are read. State
 * that outlives a test, such as AppPreferences, RecentEmojis and MessageRepository's subscription
 * cache, is reset by the tests that touch it.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.emoji.EmojiPagerAdapter;
import com.jalrifen.formessenger.messages.emoji.RecentEmojis;
import com.jalrifen.formessenger.messages.fonts.FontCache;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.reaction.BottomDialog;
import com.jalrifen.formessenger.messages.reaction.ReactionDialog;
import com.jalrifen.formessenger.messages.reaction.SimDialog;
import com.jalrifen.formessenger.messages.reaction.UninstallDialog;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.views.ChatView;
import com.jalrifen.formessenger.messages.views.MessengerBaseTextView;
import com.jalrifen.formessenger.messages.views.MessengerTextView;
import com.jalrifen.formessenger.messages.views.StarWars;
import com.jalrifen.formessenger.messages.views.rating.RatingDialog;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** A screen on BaseActivity showing the apply dialog's layout. */
    public static class Host extends BaseActivity {
        @Override public void initContent(Bundle savedInstanceState) {}
        @Override public void initListeners() {}
        @Override public void loadData() {}
        @Override public void releaseResources() {}
        @Override public void setupBeforeContent() {}
        /**
         * This layout holds R.id.txt_apply, whose text size the font-size test reads. The other
         * overrides are empty, so the host shows that layout and loads nothing else.
         */
        @Override public int getLayoutId() { return R.layout.custom_dialog_apply; }
    }

    private Host host;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume and makes it visible.
        host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Two SIMs: id 1 is named Work in slot 0, and id 2 is named Home in slot 1. The
        // reaction-details test expects Home, and the SIM dialog lists both.
        shadowOf(host.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Work").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).setDisplayName("Home").buildSubscriptionInfo()));
    }

    /**
     * performClick runs the view's click listener at once on this thread. An id missing from the
     * dialog's layout makes findViewById return null, and the call then throws.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void chosenFontSizeReachesTheInflatedScreen() {
        // The size is set before a second host is built, because the host from setUp was built at
        // the earlier value.
        AppPreferences.getInstance().putInt("FONT_SIZE", 5);
        Host large = Robolectric.buildActivity(Host.class).setup().get();
        AppPreferences.getInstance().putInt("FONT_SIZE", 3);
        float sp = large.getResources().getDisplayMetrics().scaledDensity;
        // The size is compared in pixels: 20 sp times the scaled density, give or take half a
        // pixel. That is 20 px at density 1.0, or 40 px at 2.0.
        assertEquals(20 * sp, ((TextView) large.findViewById(R.id.txt_apply)).getTextSize(), 0.5f);
    }

    @Test
    public void bundledFontThatFailsToLoadFallsBackToTheSystemFont() {
        ChatTheme.setFontName("");
        FontCache.getCache().clear();
        // Any asset read through this context throws, so loading the bundled font fails.
        Context noAssets = new ContextWrapper(host) {
            @Override public AssetManager getAssets() { throw new IllegalStateException("assets unavailable"); }
        };
        assertEquals(Typeface.DEFAULT, FontCache.getTypeface(noAssets, "Quicksand-Bold.ttf"));
    }

    @Test
    public void gradientTextTurnedOffDrawsPlainAgain() {
        MessengerTextView text = new MessengerTextView(host, Robolectric.buildAttributeSet().build());
        MessengerBaseTextView base = new MessengerBaseTextView(host, Robolectric.buildAttributeSet().build());
        host.addContentView(text, new FrameLayout.LayoutParams(300, 60));
        host.addContentView(base, new FrameLayout.LayoutParams(300, 60));
        text.setGradientText(true);
        base.setGradientText(true);
        // Runs pending main-looper work, including the layout pass, before the shaders are
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(text.getPaint().getShader());
        assertNotNull(base.getPaint().getShader());
        text.setGradientText(false);
        base.setGradientText(false);
        // Switching the gradient off is checked without idling the looper, so the shader must be
        // cleared at once.
        assertNull(text.getPaint().getShader());
        assertNull(base.getPaint().getShader());
    }

    @Test
    public void starFieldWithNoSizeYetDoesNotCrash() {
        StarWars stars = new StarWars(host);
        // A GONE view is skipped by its parent's layout, so it stays at zero width and height when
        // the looper runs.
        stars.setVisibility(View.GONE);
        host.addContentView(stars, new FrameLayout.LayoutParams(300, 300));
        ShadowLooper.idleMainLooper();
        // With no size there is nothing to draw into, and starBitmap is expected to stay null.
        assertNull(stars.starBitmap);
    }

    @Test
    public void chatBubbleLaysOutSentAndReceivedTextInEachStyle() {
        // Six styles, 0 to 5, each on the sent and the received side, give twelve bubbles. Each
        // bubble is a fresh view.
        for (int style = 0; style <= 5; style++) {
            for (boolean sent : new boolean[] {true, false}) {
                ChatView bubble = new ChatView(host, Robolectric.buildAttributeSet().build());
                host.addContentView(bubble, new FrameLayout.LayoutParams(300, 120));
                bubble.setText("Hello there");
                bubble.setStyle(style);
                bubble.setIsSend(sent);
                bubble.setMessageType(ChatView.BubblePosition.FA, sent);
                // Measured and laid out by hand at 300 by 120, so the gradient and the draw below
                // work on a known size.
                bubble.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
                bubble.layout(0, 0, 300, 120);
                bubble.updateGradient();
                ShadowLooper.idleMainLooper();
                bubble.draw(new Canvas(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888)));
                // The text keeps clear of the tail: beside it on the sender's side, or below it.
                int side = sent ? bubble.getPaddingRight() - bubble.getPaddingLeft()
                        : bubble.getPaddingLeft() - bubble.getPaddingRight();
                // Only styles 1 to 3 get extra padding on the tail side. For a sent bubble in
                // style 2, right padding must exceed left; in styles 0, 4 and 5 it must not.
                assertEquals("style " + style, style >= 1 && style <= 3, side > 0);
                // Styles 3 to 5 pad the bottom more than the top, so style 3 is the only style
                // with both kinds of extra padding.
                assertEquals("style " + style, style >= 3, bubble.getPaddingBottom() > bubble.getPaddingTop());
                assertEquals("Hello there", bubble.getText().toString());
            }
        }
    }

    @Test
    public void reactionDialogCopiesDeletesAndShowsDetails() {
        MessageChatModel message = new MessageChatModel(42L, 7L, "See you at 5", "sms", 1_600_000_000_000L,
                null, 1, null, 2, 1, null);
        ChatView bubble = new ChatView(host, Robolectric.buildAttributeSet().build());
        AtomicReference<MessageChatModel> deleted = new AtomicReference<>();
        ReactionDialog.OnReactionListener listener = deleted::set;

        ReactionDialog dialog = new ReactionDialog(host, host, message, "+15551234", new Point(10, 200), 1, bubble, listener);
        dialog.show();
        click(dialog, R.id.linear_copy);
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("See you at 5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());

        // A fresh dialog is built for each action, because copy dismissed the first one.
        dialog = new ReactionDialog(host, host, message, "+15551234", new Point(10, 200), 1, bubble, listener);
        dialog.show();
        click(dialog, R.id.linear_delete);
        // The listener must receive a message equal to the one the dialog was built with.
        assertEquals(message, deleted.get());

        dialog = new ReactionDialog(host, host, message, "+15551234", new Point(10, 200), 1, bubble, listener);
        dialog.show();
        click(dialog, R.id.linear_more);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        assertEquals(host.getString(R.string.type_text_message), text(details, R.id.txt_type));
        // Home is the display name registered in setUp for subscription id 2.
        assertEquals("SIM: Home", text(details, R.id.txt_sim));
        assertEquals("From: +15551234", text(details, R.id.txt_to_number));
        assertTrue(text(details, R.id.txt_date_sent).startsWith("Sent: ") && text(details, R.id.txt_date_sent).contains("2020"));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void confirmAndSimDialogsReportTheChoice() {
        boolean[] confirmed = {false};
        // One-element arrays let the lambdas write a result the test can read afterwards, because
        // captured locals must be effectively final.
        BottomDialog bottom = new BottomDialog(host, "Delete this conversation?", "Delete", () -> confirmed[0] = true);
        bottom.show();
        // Tapping the delete row runs the callback and closes the dialog.
        click(bottom, R.id.relative_delete);
        assertTrue(confirmed[0]);
        assertFalse(bottom.isShowing());

        int[] slot = {-1};
        SimDialog sims = new SimDialog(host, simIndex -> slot[0] = simIndex);
        sims.show();
        assertEquals("Work", text(sims, R.id.txt_sim_1));
        assertEquals("Home", text(sims, R.id.txt_sim_2));
        click(sims, R.id.relative_sim_2);
        // 1 is both Home's slot index and its position in the list, so this assertion cannot tell
        // which of the two the dialog reports.
        assertEquals(1, slot[0]);
    }

    @Test
    public void onAOneSimPhoneTheSimDialogDoesNotShow() throws Exception {
        // MessageRepository's single instance outlives tests. Its cached subscription list is
        // emptied by reflection so that subscriptions cached earlier do not hide the one-SIM list
        // set next.
        Field sims = MessageRepository.class.getDeclaredField("cachedSubscriptions");
        sims.setAccessible(true);
        sims.set(MessageRepository.getInstance(), Collections.emptyList());
        shadowOf(host.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(Collections.singletonList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setDisplayName("Work").buildSubscriptionInfo()));
        SimDialog dialog = new SimDialog(host, simIndex -> {});
        dialog.show();
        assertFalse(dialog.isShowing());
        // Emptied again so that the one-SIM list cached during this test does not reach later
        // tests.
        sims.set(MessageRepository.getInstance(), Collections.emptyList());
    }

    @Test
    public void aRestyledBubbleKeepsOneScrollListener() {
        ChatView bubble = new ChatView(host, Robolectric.buildAttributeSet().build());
        host.addContentView(bubble, new FrameLayout.LayoutParams(300, 120));
        // Selection is turned on once to count the scroll listeners it registers, then again after
        // each side change. The count must not grow.
        bubble.setSelectBubble(true);
        int listeners = scrollListeners(bubble);
        for (boolean sent : new boolean[] {true, false, true}) {
            bubble.setIsSend(sent);
            bubble.setSelectBubble(true);
        }
        assertEquals(listeners, scrollListeners(bubble));
    }

    private static int scrollListeners(View view) {
        Object listeners = ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnScrollChangedListeners");
        return ReflectionHelpers.callInstanceMethod(listeners, "size");
    }

    @Test
    public void ratingMarksTheAppRatedAndOpensTheStoreAboveTwoStars() {
        // Cleared first, so isRated below can only be true because of this dialog.
        AppPreferences.getInstance().putBoolean("key_is_rate", false);
        RatingDialog low = new RatingDialog(host);
        low.show();
        ((RatingBar) low.findViewById(R.id.ratingBar)).setRating(2);
        assertTrue(RatingDialog.isRated());
        assertFalse(low.isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());

        RatingDialog high = new RatingDialog(host);
        high.show();
        ((RatingBar) high.findViewById(R.id.ratingBar)).setRating(5);
        // Five stars start an activity whose data ends with id= followed by this package's name.
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().endsWith("id=" + host.getPackageName()));

        UninstallDialog uninstall = new UninstallDialog(host);
        uninstall.show();
        click(uninstall, R.id.txt_download);
        assertTrue(shadowOf(host).getNextStartedActivity().getDataString().endsWith("id=" + host.getPackageName()));
    }

    @Test
    public void emojiPagerShowsRecentAndResourcePagesAndReportsATap() {
        // RecentEmojis keeps static state, so it is cleared first; the recent page then holds
        // exactly the one emoji added next.
        RecentEmojis.recentEmojis.clear();
        RecentEmojis.addRecentEmoji("\u263A", true);
        EmojiPagerAdapter pager = new EmojiPagerAdapter(host);
        pager.getCategories().addAll(Arrays.asList(host.getResources().getStringArray(R.array.emoji_categories)));
        String[] picked = {null};
        pager.setListener(emoji -> picked[0] = emoji);
        FrameLayout container = new FrameLayout(host);
        host.addContentView(container, new FrameLayout.LayoutParams(600, 800));

        RecyclerView recent = (RecyclerView) pager.instantiateItem(container, 0);
        RecyclerView smileys = (RecyclerView) pager.instantiateItem(container, 1);
        // Measuring and laying out the container lets the RecyclerViews lay out their rows, so
        // findViewByPosition finds a view.
        container.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 600, 800);
        assertEquals(1, recent.getAdapter().getItemCount());
        assertEquals(host.getResources().getStringArray(R.array.smileys).length, smileys.getAdapter().getItemCount());

        View first = smileys.getLayoutManager().findViewByPosition(0);
        assertEquals("\uD83D\uDE00", ((TextView) first.findViewById(R.id.tv_emoji)).getText().toString());
        // A tap reports the emoji to the listener and puts it at the head of the recent list.
        first.performClick();
        assertEquals("\uD83D\uDE00", picked[0]);
        assertEquals("\uD83D\uDE00", RecentEmojis.getRecentEmojis().get(0));
    }
}
