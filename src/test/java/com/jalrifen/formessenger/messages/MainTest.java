/*
 * Drives MainActivity end to end under Robolectric. Each test seeds the sms and contacts providers
 * that Phone registers, starts the activity with the role and permissions already in place, then
 * clicks, long-presses, swipes or types on real views. It checks the screens, the Realm store and
 * the providers. setUp must run before anything else so that the providers exist and io work runs
 * inline; the helpers idle the main looper after steps because fragment commits and list updates
 * are posted. Views inside fragments are found by fragment tag after a forced 720x1280 layout,
 * since a RecyclerView only creates its rows once it has been measured and laid out.
 */
package com.jalrifen.formessenger.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.telephony.TelephonyProvider;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.reaction.BottomDialog;
import com.jalrifen.formessenger.messages.reaction.UninstallDialog;
import com.jalrifen.formessenger.messages.ui.conversations.ConversationFragment;
import com.jalrifen.formessenger.messages.ui.main.MainActivity;
import com.jalrifen.formessenger.messages.views.rating.RatingDialog;
import com.yalantis.ucrop.UCrop;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screens' jobs, through MainActivity as the system starts it, on the phone stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * All provider inserts and string lookups go through the Robolectric application, whose
     * resolver reaches the same registered providers the app's own code reads.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and by the tests that build the activity themselves; view, layout, in and top
     * all read it, so it must be assigned before they are called.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test so each one begins with freshly registered providers and a
        // repository without cached rows from an earlier test.
        Phone.register();
        // With the io scheduler replaced by trampoline, Rx work subscribed on io runs on the
        // calling thread, so imports and deletes have finished once the looper is idled; work on
        // other schedulers still needs until.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    /**
     * Runs every task already queued on the main looper; posted work does not run until then, so
     * asserts made right after a click would otherwise miss fragment commits and adapter updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Inserts one row into the sms provider's inbox, which the app's import later turns into a
     * conversation; date is in milliseconds and read is 0 for unread or 1 for read, which decides
     * whether the row's new-message badge shows.
     */
    private void sms(String address, String body, long date, int read) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    /**
     * Writes a name and number into the contacts provider's phone table; the app matches stored
     * sms addresses against these rows, which is how 5550102 is titled Ann in the list test.
     */
    private void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("data1", number);
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    /** Starts the app with permissions and the SMS role, as the launcher does. */
    private MainActivity start(Intent intent) throws Exception {
        Launcher.grant();
        Launcher.makeDefault();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Searches the whole activity hierarchy, so it finds views of any attached fragment; it
     * returns null when no view has the id.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Lays the screen out at 720x1280 px, as a frame would. */
    private void layout() {
        // Pending fragment commits are run first so the fragments are attached before measuring;
        // EXACTLY specs force a full pass in which the RecyclerViews create and bind their visible
        // rows.
        idle();
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
    }

    /**
     * Searches only the view of the fragment with the given tag, because the same id
     * (recycler_view_contact) exists in both the conversation and the contact fragment. It lays
     * out first so lists have children, and it throws NullPointerException when no fragment has
     * the tag.
     */
    private <T extends View> T in(String tag, int id) {
        layout();
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(id);
    }

    /**
     * Lays out on every call, so the children it returns reflect the adapter's latest data.
     */
    private RecyclerView list() {
        return in("tag_fragment_conversation", R.id.recycler_view_conversations);
    }

    /** Waits for work on a worker thread (a list filter) to reach the screen. */
    private void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 10 ms apart (about two seconds in all), idling the looper
        // between tries so that results posted back to the main thread are delivered; the final
        // assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Looks only inside the given row; it throws ClassCastException if the id is not a TextView.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the fragment currently in the view_list container, idled first so a just-clicked
     * navigation has committed; tests compare its tag, for example tag_fragment_body_chat for an
     * open chat.
     */
    private Fragment top() {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.view_list);
    }

    /**
     * The default Realm, the store the app writes conversations and messages to; every call opens
     * another instance on the test thread.
     */
    private Realm realm() {
        return Realm.getDefaultInstance();
    }

    /**
     * With neither role nor permissions, the first click starts the role request with code 2802.
     * The role is granted before that result is delivered, and the next click requests permissions
     * with code 5795. A fresh int array is all PERMISSION_GRANTED (0), so the third click removes
     * the policy frame and shows the imported row, titled by its number because no contact
     * matches.
     */
    @Test
    public void firstStartAsksForTheRoleThenThePermissionsThenImports() throws Exception {
        sms("5550101", "Hello there", 1000, 0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(context.getString(R.string.use_default_app), text(activity.getWindow().getDecorView(), R.id.txt_title_policy));
        view(R.id.txt_begin_policy).performClick();
        ShadowActivity.IntentForResult role = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2802, role.requestCode);
        assertEquals("android.app.role.action.REQUEST_ROLE", role.intent.getAction());

        // The role must already be held when the result arrives, so that the activity's check on
        // the result moves on to the permissions step and changes the title to almost_done.
        Launcher.makeDefault();
        shadowOf(activity).receiveResult(role.intent, Activity.RESULT_OK, null);
        assertEquals(context.getString(R.string.almost_done), text(activity.getWindow().getDecorView(), R.id.txt_title_policy));
        view(R.id.txt_begin_policy).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(5795, asked.requestCode);

        Launcher.grant();
        // The grant result is handed to the activity directly, because the request recorded by the
        // shadow is never answered on its own.
        activity.onRequestPermissionsResult(5795, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        idle();
        view(R.id.txt_begin_policy).performClick();
        // No children left in frame_layout shows the policy screen was taken off after the
        // permissions step.
        assertEquals(0, ((android.view.ViewGroup) view(R.id.frame_layout)).getChildCount());
        View row = list().getChildAt(0);
        assertEquals("5550101", text(row, R.id.txt_title));
        assertEquals("Hello there", text(row, R.id.txt_body));
    }

    /**
     * Ann's sms is a minute old and the other is dated 1000 ms after the epoch, so Ann's row comes
     * first. It is unread, so its badge shows; the read row's badge is gone, and with no contact
     * the row is titled by its number. The contacts strip holds one entry for the one stored
     * contact. Searching NEWS keeps only Old news, so the match ignores case.
     */
    @Test
    public void listShowsRowsOpensAChatAndSearches() throws Exception {
        contact("Ann", "5550102");
        sms("5550102", "See you", System.currentTimeMillis() - 60000, 0);
        sms("5550103", "Old news", 1000, 1);
        start(new Intent());
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        View ann = list.getChildAt(0);
        assertEquals("Ann", text(ann, R.id.txt_title));
        assertEquals("See you", text(ann, R.id.txt_body));
        assertTrue(text(ann, R.id.txt_date).length() > 0);
        assertEquals(View.VISIBLE, ann.findViewById(R.id.img_new_sms).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_new_sms).getVisibility());
        assertEquals("5550103", text(list.getChildAt(1), R.id.txt_title));
        // no ad loads, so its frame hides
        assertEquals(View.GONE, in("tag_fragment_conversation", R.id.fl_ad_place_holder).getVisibility());
        // the top contacts row
        RecyclerView contacts = in("tag_fragment_conversation", R.id.recycler_view_contact);
        assertEquals(1, contacts.getAdapter().getItemCount());

        // The search field has to be opened before typing; setting the text starts the filter that
        // until waits for.
        view(R.id.relative_search_conversation).performClick();
        ((EditText) view(R.id.edt_search_conversations)).setText("NEWS");
        until(() -> list().getAdapter().getItemCount() == 1);
        assertEquals("5550103", text(list().getChildAt(0), R.id.txt_title));

        // The click goes to the row's inner relative_item_conversation, which is the view that
        // handles opening the chat.
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performClick();
        assertEquals("tag_fragment_body_chat", top().getTag());
    }

    /**
     * A long press shows the edit bar, and back clears the selection before anything else. After a
     * second long press and a click, the BottomDialog's delete removes exactly one conversation
     * from Realm and one thread from the provider. Select all then removes the rest and hides the
     * edit bar.
     */
    @Test
    public void selectedRowsAreDeletedAfterTheConfirmAndSelectAllDeletesAll() throws Exception {
        sms("5550104", "One", 2000, 1);
        sms("5550105", "Two", 1000, 1);
        start(new Intent());
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performLongClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.relative_show_edit).getVisibility());
        activity.onBackPressed(); // back leaves the selection first
        assertEquals(View.GONE, view(R.id.relative_show_edit).getVisibility());
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performLongClick();
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performClick();
        view(R.id.txt_delete_conversation).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof BottomDialog);
        confirm.findViewById(R.id.relative_delete).performClick();
        idle();
        assertEquals(1, realm().where(ConversationModel.class).findAll().size());
        // The simple thread listing of the mms-sms provider still holds one thread, which shows
        // the delete reached the phone's store and not only Realm.
        try (Cursor threads = context.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"), null, null, null, null)) {
            assertEquals(1, threads.getCount());
        }

        view(R.id.txt_all_select).performClick();
        view(R.id.txt_delete_conversation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_delete).performClick();
        idle();
        assertEquals(0, realm().where(ConversationModel.class).findAll().size());
        assertEquals(View.GONE, view(R.id.relative_show_edit).getVisibility());
    }

    /**
     * The activity is destroyed and rebuilt right after setup, with no explicit idle; list idles
     * and lays out. The edit bar of the rebuilt screen must still select every row and delete
     * them, leaving Realm empty.
     */
    @Test
    public void afterARecreateTheEditBarStillSelectsAllAndDeletes() throws Exception {
        sms("5550123", "One", 2000, 1);
        sms("5550124", "Two", 1000, 1);
        Launcher.grant();
        Launcher.makeDefault();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().recreate().get();
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performLongClick();
        idle();
        assertEquals(View.VISIBLE, view(R.id.relative_show_edit).getVisibility());
        view(R.id.txt_all_select).performClick();
        view(R.id.txt_delete_conversation).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.relative_delete).performClick();
        idle();
        assertEquals(0, realm().where(ConversationModel.class).findAll().size());
    }

    /**
     * With the fragment's adapter field set to null, back must not throw; it acts as back at the
     * root and shows the rating dialog.
     */
    @Test
    public void backWithNoListAdapterLeavesTheList() throws Exception {
        start(new Intent());
        ((ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation")).conversationAdapter = null;
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
    }

    /** A finger at the middle of a laid-out view: a tap, or a drag through the x positions given. */
    private void finger(View on, float... xs) {
        int[] at = new int[2];
        on.getLocationInWindow(at);
        // With no x given, one x at the view's horizontal centre makes DOWN and UP land on the
        // same point, which is a tap.
        xs = xs.length > 0 ? xs : new float[]{at[0] + on.getWidth() / 2f};
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Math.min clamps the index so the UP event, at i == xs.length, reuses the last x
            // instead of reading past the array.
            activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, xs[Math.min(i, xs.length - 1)], at[1] + on.getHeight() / 2f, 0));
        }
        // Advancing the clock a full second runs delayed callbacks the touch handling posted, such
        // as settling the swiped row or delivering the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Dragging left from x 600 to 300 moves the top row's content to a negative translationX,
     * uncovering its buttons. Tapping img_notification sets isNotification and shows the muted
     * icon, with the body text ending before it. A second swipe and a tap on img_delete leave one
     * conversation. Tapping the same spot on the now-closed row opens the chat instead of deleting
     * again.
     */
    @Test
    public void swipeUncoversMuteAndDeleteAndATapOnAClosedRowOpensTheChat() throws Exception {
        sms("5550106", "Mute me", 2000, 1);
        sms("5550117", "Open me", 1000, 1);
        start(new Intent());
        finger(list().getChildAt(0), 600, 500, 400, 300);
        assertTrue(list().getChildAt(0).findViewById(R.id.relative_content).getTranslationX() < 0);
        finger(list().getChildAt(0).findViewById(R.id.img_notification));
        assertTrue(realm().where(ConversationModel.class).equalTo("phoneNumber", "5550106").findFirst().isNotification());
        View body = list().getChildAt(0).findViewById(R.id.txt_body), muted = list().getChildAt(0).findViewById(R.id.img_notification_false);
        assertTrue(muted.getVisibility() == View.VISIBLE && body.getWidth() > 0 && body.getRight() <= muted.getLeft());
        finger(list().getChildAt(0), 600, 500, 400, 300);
        finger(list().getChildAt(0).findViewById(R.id.img_delete));
        assertEquals(1, realm().where(ConversationModel.class).findAll().size());
        finger(list().getChildAt(0).findViewById(R.id.img_delete)); // the closed row takes the tap
        assertEquals(1, realm().where(ConversationModel.class).findAll().size());
        assertEquals("tag_fragment_body_chat", top().getTag());
    }

    @Test
    public void aGroupConversationShowsInTheList() throws Exception {
        // Disallowing invalid image data makes undecodable avatar art yield no bitmap, so the draw
        // below goes through the path where the group row has no image.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: art it cannot decode gives no bitmap
        sms("5550118,5550119", "Hi both", 1000, 1);
        start(new Intent());
        RecyclerView list = list();
        // Drawing into a real bitmap canvas makes the rows render their avatars; the test only
        // needs this to complete and the row to keep the joined numbers as its title.
        list.draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        assertEquals("5550118,5550119", text(list.getChildAt(0), R.id.txt_title));
    }

    /**
     * Giving the first conversation a photo uri shows its img_avatar. Binding that same holder to
     * position 1, the group, must hide img_avatar and show avatar_view, so a recycled photo row
     * does not keep its photo for a group.
     */
    @Test
    public void aGroupRowBoundToARecycledPhotoRowShowsTheGroupAvatar() throws Exception {
        sms("5550120", "With photo", 2000, 1);
        sms("5550121,5550122", "Group", 1000, 1);
        start(new Intent());
        Realm realm = realm();
        realm.beginTransaction();
        realm.where(ConversationModel.class).equalTo("phoneNumber", "5550120").findFirst().setUriPhoto("content://contacts/photo/1");
        realm.commitTransaction();
        RecyclerView list = list();
        RecyclerView.ViewHolder photoRow = list.getChildViewHolder(list.getChildAt(0));
        assertEquals(View.VISIBLE, photoRow.itemView.findViewById(R.id.img_avatar).getVisibility());
        list.getAdapter().onBindViewHolder(photoRow, 1);
        assertEquals(View.GONE, photoRow.itemView.findViewById(R.id.img_avatar).getVisibility());
        assertEquals(View.VISIBLE, photoRow.itemView.findViewById(R.id.avatar_view).getVisibility());
    }

    /** The phone's thread list, unreadable, as a failing store is. */
    public static class NoThreads extends TelephonyProvider {
        /**
         * Every query on this provider throws, whatever the uri, so any read of the mms-sms
         * authority during an import fails.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            throw new IllegalStateException("threads unreadable");
        }
    }

    /**
     * With the thread list unreadable, the import still stores the one sms message, but
     * key_load_data_success stays false.
     */
    @Test
    public void anImportWhoseThreadsFailedIsNotMarkedDone() throws Exception {
        sms("5550125", "Kept", 1000, 1);
        // Registered after setUp's Phone.register, so that during this test the mms-sms authority
        // is served by NoThreads.
        Robolectric.setupContentProvider(NoThreads.class, "mms-sms");
        start(new Intent());
        assertEquals(1, realm().where(MessageChatModel.class).findAll().size());
        assertTrue(!AppPreferences.getInstance().getBoolean("key_load_data_success", false));
    }

    /**
     * img_avatar starts a chooser. The fragment is then handed result 567 with a picked uri, which
     * the test shows starts a crop whose crop_input is that uri. The crop result's output uri ends
     * up under key_avatar_messenger. img_new then opens the new-chat fragment.
     */
    @Test
    public void newChatButtonAndOwnAvatarPickedAndCropped() throws Exception {
        start(new Intent());
        view(R.id.img_avatar).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_conversation");
        list.onActivityResult(567, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked.png")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("content://media/picked.png"), crop.getParcelableExtra("crop_input"));
        // UCrop.getOutput reads the output uri the crop intent was built with; it is sent back as
        // the crop screen's result.
        Uri cropped = UCrop.getOutput(crop);
        list.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        assertEquals(cropped.toString(), AppPreferences.getInstance().getString("key_avatar_messenger", ""));

        view(R.id.img_new).performClick();
        assertEquals("tag_fragment_new_chat", top().getTag());
    }

    /**
     * Both contacts are listed. Searching cle keeps Cleo only, and clicking her opens a chat; the
     * first canonical-addresses row then holds her number, so a thread was created for it.
     */
    @Test
    public void contactsTabListsSearchesAndOpensANewThread() throws Exception {
        contact("Bob", "5550107");
        contact("Cleo", "5550108");
        start(new Intent());
        view(R.id.linear_tab_contact).performClick();
        idle();
        RecyclerView contacts = in("tag_fragment_contact", R.id.recycler_view_contact);
        assertEquals(2, contacts.getAdapter().getItemCount());
        in("tag_fragment_contact", R.id.relative_search_contact).performClick();
        ((EditText) in("tag_fragment_contact", R.id.edt_search_contact)).setText("cle");
        // This filter's result shows after layout alone, without polling through until.
        layout();
        assertEquals(1, contacts.getAdapter().getItemCount());
        contacts.getChildAt(0).performClick();
        assertEquals("tag_fragment_body_chat", top().getTag());
        try (Cursor threads = context.getContentResolver().query(Uri.parse("content://mms-sms/canonical-addresses"), null, null, null, null)) {
            assertTrue(threads.moveToFirst());
            assertEquals("5550108", threads.getString(1));
        }
    }

    /**
     * Each name is typed, then the first suggestion is clicked, which leaves the chip adapter with
     * 3 items. Backspace on the empty field drops one item. Eve's number is stored with a dash
     * while the existing sms uses none. The last text sent goes to Dan's 5550109, after the body
     * is typed and send clicked.
     */
    @Test
    public void newChatPicksTwoRecipientsDropsOneByBackspaceAndSends() throws Exception {
        contact("Dan", "5550109");
        contact("Eve", "555-0110");
        sms("5550110", "Stored without dashes", 1000, 1);
        start(new Intent());
        view(R.id.img_new).performClick();
        idle();
        for (String name : new String[]{"Dan", "Eve"}) {
            ((EditText) in("tag_fragment_new_chat", R.id.edtTabNewContact)).setText(name);
            layout();
            ((RecyclerView) in("tag_fragment_new_chat", R.id.recycler_view_contact)).getChildAt(0).performClick();
        }
        RecyclerView chips = in("tag_fragment_new_chat", R.id.recycler_view_add_contact);
        assertEquals(3, chips.getAdapter().getItemCount());
        // the soft keyboard's backspace on the empty field
        ((EditText) in("tag_fragment_new_chat", R.id.edtTabNewContact)).onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals(2, chips.getAdapter().getItemCount());
        ((EditText) view(R.id.edt_body_chat)).setText("Hi Dan");
        view(R.id.img_send_chat).performClick();
        idle();
        assertEquals("5550109", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    /**
     * A MessageChatModel with id 77 and typeMMS image/png is added to the thread, so the detail
     * gallery has one image; clicking it starts an activity carrying key_sms_id 77. The settings
     * row opens the app's notification settings and the info row opens show-or-create-contact.
     * Delete shows remove_success and leaves Realm without conversations.
     */
    @Test
    public void detailOpensImagesSettingsContactAndDeletesTheThread() throws Exception {
        sms("5550111", "Pics", 1000, 1);
        start(new Intent());
        ConversationModel thread = realm().where(ConversationModel.class).findFirst();
        Realm realm = realm();
        realm.beginTransaction();
        MessageChatModel image = new MessageChatModel();
        image.setId(77L);
        image.setThreadID(thread.getThreadID());
        image.setTypeMMS("image/png");
        // copyToRealm must run inside the transaction begun above, otherwise Realm rejects the
        // write.
        realm.copyToRealm(image);
        realm.commitTransaction();
        list().getChildAt(0).findViewById(R.id.relative_item_conversation).performClick();
        idle();
        view(R.id.img_info).performClick();
        idle();
        layout();
        ((RecyclerView) view(R.id.recycler_view_gallery_messenger)).getChildAt(0).performClick();
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(77L, show.getLongExtra("key_sms_id", 0));
        view(R.id.linear_notification_detail).performClick();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        view(R.id.linear_info).performClick();
        assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", shadowOf(activity).getNextStartedActivity().getAction());
        view(R.id.linear_delete_detail).performClick();
        idle();
        assertEquals(context.getString(R.string.remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, realm().where(ConversationModel.class).findAll().size());
    }

    /**
     * The first start only imports the sms so its thread id can be read. A later start with
     * KEY_THREAD_ID opens that chat. A SENDTO intent with an sms: uri opens a chat for a number
     * that has no stored conversation.
     */
    @Test
    public void launchWithAThreadIdOrAnSmsUriOpensThatChat() throws Exception {
        sms("5550112", "Ping", 1000, 0);
        start(new Intent());
        long threadId = realm().where(ConversationModel.class).findFirst().getThreadID();
        activity.finish();
        start(new Intent().putExtra("KEY_THREAD_ID", threadId));
        assertEquals("tag_fragment_body_chat", top().getTag());
        start(new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:5550113")));
        assertEquals("tag_fragment_body_chat", top().getTag());
    }

    /**
     * Only a purchase whose id equals the product_id string sets key_remove_ads_app; another id
     * leaves it false.
     */
    @Test
    public void onlyAPaidRemoveAdsPurchaseRemovesTheAds() throws Exception {
        start(new Intent());
        activity.onProductPurchased("another_product", null);
        assertTrue(!AppPreferences.getInstance().getBoolean("key_remove_ads_app", false));
        activity.onProductPurchased(context.getString(R.string.product_id), null);
        assertTrue(AppPreferences.getInstance().getBoolean("key_remove_ads_app", false));
    }

    /**
     * Back at the root shows RatingDialog and keeps the activity; once RatingDialog.markRated has
     * been called, back finishes it.
     */
    @Test
    public void backAtTheRootAsksForARatingUntilRated() throws Exception {
        start(new Intent());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(!activity.isFinishing());
        RatingDialog.markRated();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDisabledAppShowsTheUninstallDialogAndItsDismissFinishes() throws Exception {
        // App's static disabled flag is set by reflection. The finally block sets it back to false
        // so later tests in the same run start enabled. While it is true, start shows
        // UninstallDialog, and dismissing the dialog finishes the activity.
        Field disabled = App.class.getDeclaredField("disabled");
        disabled.setAccessible(true);
        disabled.set(null, true);
        try {
            start(new Intent());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof UninstallDialog);
            dialog.dismiss();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            disabled.set(null, false);
        }
    }
}
