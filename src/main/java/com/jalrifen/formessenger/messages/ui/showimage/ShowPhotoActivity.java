/*
 * Displays a single MMS image found by message id and thread id, and lets the user share it or
 * leave. initListeners does the main work. It queries Realm, picks the GIF view or the zoomable
 * PhotoView from the stored MIME type, and attaches a share listener that holds the found message.
 * loadData wires the back button; the other lifecycle hooks are empty.
 */
package com.jalrifen.formessenger.messages.ui.showimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;
import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.ui.BaseActivity;

import java.util.HashMap;

import pl.droidsonroids.gif.GifImageView;

/**
 * Shows one MMS image chosen by message id and thread id. GIFs go to the GIF view, and the listed
 * still formats go to the zoomable PhotoView.
 * Nothing opens it: a tapped image (GIF too) opens ShowGalleryActivity with the same two extras,
 * whose pager holds every "image" message of the thread, so this screen would only repeat it.
 */
public final class ShowPhotoActivity extends BaseActivity {

    @Override public final void setupBeforeContent() {

    }

    @Override public final void initContent(Bundle savedInstanceState) {

    }

    @Override public final int getLayoutId() {
        return com.hal.mnger.os.R.layout.activity_show_photo;
    }

    @Override public final void initListeners() {

        MessageChatModel realmObject = null;

        long idMessage = getIntent().getLongExtra("key_sms_id", 0);

        long idThread = getIntent().getLongExtra("KEY_THREAD_ID", 0);

        if (realm != null) {
            // Both the message id and the thread id must match; no match leaves realmObject null.
            realmObject = realm.where(MessageChatModel.class)
                    .equalTo("id", Long.valueOf(idMessage))
                    .equalTo("threadID", Long.valueOf(idThread))
                    .findFirst();

            // typeMMS is non-null only when a message was found, so the branches below can read
            // realmObject without a further check.
            String typeMMS = realmObject != null ? realmObject.getTypeMMS() : null;

            // The PhotoView is hidden so only the GIF view shows; the stored link is parsed
            // straight into a Uri for it.
            if ("image/gif".equals(typeMMS)) {
                ((PhotoView) findCachedView(R.id.img_show_image)).setVisibility(View.GONE);
                ((GifImageView) findCachedView(R.id.img_gif)).setImageURI(Uri.parse(realmObject.getLinkMMS()));
            } else {
                // Only these four still types are loaded; any other or missing type leaves both
                // views as the layout defines them.
                if ("image/jpeg".equals(typeMMS) ||
                        "image/bmp".equals(typeMMS) ||
                        "image/jpg".equals(typeMMS) ||
                        "image/png".equals(typeMMS)) {
                    ((PhotoView) findCachedView(R.id.img_show_image)).setVisibility(View.VISIBLE);
                    // Loaded as a static bitmap without crossfade; SOURCE keeps the original
                    // downloaded data in Glide's disk cache.
                    Glide.with(this)
                            .load(realmObject.getLinkMMS())
                            .asBitmap()
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into((PhotoView) findCachedView(R.id.img_show_image));
                }
            }

            ((ImageView) findCachedView(R.id.img_share))
                    .setOnClickListener(new ShareClickListener(realmObject, this, idMessage, idThread));
        }

    }

    @Override public final void loadData() {

        ((ImageView) findCachedView(R.id.img_back_show)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // From Lollipop on, finishAfterTransition plays any reverse activity transition
                // before closing; older versions just finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else finish();
            }
        });

    }


    /**
     * Holds the message found at setup and reads its link only when clicked. Nothing happens when
     * no message was found or it has no link.
     */
    private static final class ShareClickListener implements View.OnClickListener {

        final MessageChatModel message;
        final ShowPhotoActivity activity;

        ShareClickListener(MessageChatModel realmObject, ShowPhotoActivity context, long idMessage, long idThread) {

            message = realmObject;
            activity = context;
        }

        @Override
        public void onClick(View v) {

            if (message == null) return;
            String media = message.getLinkMMS();
            if (media != null) shareMedia(activity, media);

        }
    }


    /**
     * Sends the parsed link as a read-granted ACTION_SEND stream, typed by the content resolver.
     * Failures are printed and swallowed, so no chooser appears.
     */
    public static final void shareMedia(ShowPhotoActivity activity, String media) {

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

    @Override public final void releaseResources() {

    }


    /**
     * Lazily created map from view id to View.
     */
    private HashMap viewCache;

    @Override
    public final View findCachedView(int i) {
        if (viewCache == null) viewCache = new HashMap();

        View view = (View) viewCache.get(i);

        // Null results count as misses, so a view that is not in the layout is looked up again on
        // every call.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }

        return view;
    }

}
