/*
 * Shows every image message of one conversation in a swipeable pager, opening at the message whose
 * id arrives in the intent, with that message's date as the subtitle. initContent loads the
 * thread's image messages from Realm, wraps them in ImagePagerAdapter and selects the first page
 * to show. A page-change callback keeps the subtitle in step with swipes. Tapping an image shows
 * or hides the top bar, back finishes the screen, and share sends the current page's media link
 * through the system chooser.
 */
package com.jalrifen.formessenger.messages.ui.showimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.imagepager.ImagePagerAdapter;
import com.jalrifen.formessenger.messages.util.DateFormatter;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Iterator;

public final class ShowGalleryActivity extends BaseActivity implements ImagePagerAdapter.Listener {

    /**
     * Flipped on every image tap; it starts true, so the first tap hides the bar.
     */
    private boolean isTabVisible = true;
    /**
     * Query results behind the adapter; it stays null when no Realm instance is available, and
     * then the pager gets no adapter.
     */
    private RealmResults<MessageChatModel> results;
    private ImagePagerAdapter adapter;
    private long threadId;

    @Override public final void setupBeforeContent() {

    }

    @Override public final void initContent(Bundle savedInstanceState) {

        // Both extras default to 0 when the intent does not carry them.
        threadId = getIntent().getLongExtra("KEY_THREAD_ID", 0);

        final long idMessage = getIntent().getLongExtra("key_sms_id", 0);

        if (realm != null) {
            results = RealmRepository.Companion.findImageMessages(threadId, realm);
        } else {
            results = null;
        }

        ViewPager2 mViewPager = (ViewPager2) findCachedView(R.id.view_pager_2);

        if (results != null) {
            adapter = new ImagePagerAdapter(results);
            // Image taps come back to this activity through onItemSelected.
            if (adapter != null) adapter.listener = this;

            mViewPager.setAdapter(adapter);
        }
        mViewPager.registerOnPageChangeCallback(new PageChangeCallback());

        if (adapter != null) {
            OrderedRealmCollection<MessageChatModel> dataList = adapter.getData();

            if (dataList != null) {
                // An empty result skips the page selection below, leaving the pager on its default
                // page and the subtitle unset.
                boolean isValid = adapter.getItemCount() > 0;
                dataList = isValid ? dataList : null;

                if (dataList != null) {
                    int position = 0;

                    // Position of the opened message, -1 if it is not in the list
                    Iterator<MessageChatModel> iterator = dataList.iterator();
                    while (iterator.hasNext()) {

                        if (iterator.next().getId() == idMessage) break;
                        position++;
                    }

                    // Example: ids 5, 7, 9 with idMessage 7 break at position 1; with idMessage 4
                    // the loop runs to 3, which equals the size and becomes -1.
                    if (position == dataList.size()) position = -1;

                    updateSubtitle(position);

                    // false jumps straight to the page without a scroll animation.
                    mViewPager.setCurrentItem(position, false);
                }
            }
        }
    }

    private class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

        @Override public void onPageSelected(int position) {
            super.onPageSelected(position);
            updateSubtitle(position);
        }
    }

    /**
     * Parses the stored link into a Uri and offers it to other apps as an ACTION_SEND stream. The
     * intent grants them read access and carries the MIME type the content resolver reports. Any
     * exception while building or launching the intent is printed and swallowed, so the user just
     * sees no chooser.
     */
    public static final void shareMedia(ShowGalleryActivity activity, String media) {

        try {
            Uri uri = Uri.parse(media);
            if (uri != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, activity.getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(intent, "Choose an app"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override public final int getLayoutId() {
        return com.hal.mnger.os.R.layout.fragment_gallery_message;
    }

    @Override public final void initListeners() {

    }

    @Override public final void releaseResources() {

    }

    @Override public final void loadData() {
        ((ImageView) findCachedView(R.id.img_back_show)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageView) findCachedView(R.id.img_more_share)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String keyData;

                MessageChatModel realmObject = null;

                // The item is looked up at tap time, so it matches the page shown now; with no
                // adapter or no data nothing is shared.
                if (adapter != null) {

                    OrderedRealmCollection<MessageChatModel> dataList = adapter.getData();

                    if (dataList != null) {

                        ViewPager2 pager = (ViewPager2) findCachedView(R.id.view_pager_2);
                        realmObject = dataList.get(pager.getCurrentItem());
                    }
                }

                if (realmObject != null) {
                    keyData = realmObject.getLinkMMS();
                    shareMedia(ShowGalleryActivity.this, keyData);
                }

            }
        });

    }

    @Override
    public final void onItemSelected(MessageChatModel message) {

        // Each tap toggles the bar; GONE also removes it from the layout rather than only hiding
        // it.
        isTabVisible = !isTabVisible;

        RelativeLayout tabHome = (RelativeLayout) findCachedView(R.id.tabHome);
        if (isTabVisible) {
            tabHome.setVisibility(View.VISIBLE);
        } else tabHome.setVisibility(View.GONE);

    }


    /**
     * Raw map from view id to View, created on first lookup.
     */
    private HashMap viewCache;

    @Override
    public final View findCachedView(int i) {
        if (viewCache == null) viewCache = new HashMap();

        View view = (View) viewCache.get(i);

        // A failed lookup stores null, which reads back as a miss, so absent views are searched
        // again on every call.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }

        return view;
    }


    /**
     * The subtitle becomes empty text when there is no adapter or the adapter gives no item for
     * the position.
     */
    public final void updateSubtitle(int position) {
        MessengerTextView txtSubTitle = (MessengerTextView) findCachedView(R.id.txt_sub_title);
        String date = null;
        MessageChatModel item;
        if (adapter != null && (item = adapter.getItem(position)) != null) {
            date = DateFormatter.Companion.formatMonthDayTime(item.getDate());
        }
        txtSubTitle.setText(date);
    }

}
