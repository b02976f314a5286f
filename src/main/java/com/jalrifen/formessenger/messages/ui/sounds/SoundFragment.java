/*
 * Screen for choosing a notification sound from a list and previewing it. prepare creates a
 * SoundPresenter and attaches this view; loadData runs RingtoneLoader on an IO thread and hands
 * the result to SoundSubscriber on the main thread, which calls showSounds to fill the adapter.
 * initFragment restores the saved sound and row from AppPreferences, and tapping a row plays that
 * sound with a new MediaPlayer and saves both values back. At most one MediaPlayer exists: it is
 * released before a new one is made, on completion, and in release.
 */
package com.jalrifen.formessenger.messages.ui.sounds;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.RingtoneLoader;
import com.jalrifen.formessenger.messages.model.SoundModel;
import com.jalrifen.formessenger.messages.prefs.AppPreferences;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.BaseFragment;
import com.jalrifen.formessenger.messages.ui.MessageView;
import com.jalrifen.formessenger.messages.ui.sound.adapter.SoundListAdapter;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class SoundFragment extends BaseFragment implements SoundListAdapter.SoundSelectListener, SoundView {
    private SoundPresenter presenter;
    private SoundListAdapter adapter;
    /**
     * Player for the current preview; null when nothing has been played or the last player was
     * released.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Resource id of the chosen sound as read from preferences; 0 when nothing was saved.
     */
    private int soundResource;
    private int selectedPosition;
    /**
     * Maps view ids to views found under the fragment's root; created on first lookup and cleared
     * in onDestroyView.
     */
    private HashMap viewCache;
    public static final SoundFragment.Companion Companion = new SoundFragment.Companion((byte) 0);

    /**
     * Does nothing when no player exists; afterwards mediaPlayer is always null.
     */
    private final void releaseMediaPlayer() {
        if (this.mediaPlayer != null) {
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.release();
            }

            this.mediaPlayer = (MediaPlayer) null;
        }
    }

    /**
     * Static entry that lets SoundCompletionListener reach the private release method.
     */
    public static final void onPlaybackComplete(SoundFragment fragment) {
        fragment.releaseMediaPlayer();
    }

    public static final BaseActivity baseActivityOf(SoundFragment fragment) {
        return fragment.getBaseActivity();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_sound;
    }

    @Override
    public final void setupViews() {
        // Tints the back arrow with the theme's stroke color; tintImageViews takes an array, here
        // of one element.
        int strokeColor = ChatTheme.getStrokeColor();
        ImageView[] views = new ImageView[1];
        ImageView backButton = (ImageView) this.findCachedView(R.id.img_back_sounds);
        Intrinsics.checkExpressionValueIsNotNull(backButton, "img_back_sounds");
        views[0] = backButton;
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, views);
    }

    @Override
    public final void setupListeners() {
        ((ImageView) this.findCachedView(R.id.img_back_sounds))
                .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        SoundFragment.baseActivityOf(SoundFragment.this).onBackPressed();
                    }
                }));
    }

    @Override
    public final void loadData() {
        SoundPresenter presenter = this.presenter;
        if (presenter != null) {
            // Loading runs on an IO thread and the result arrives on the main thread, so
            // SoundSubscriber can update views directly. Nothing is loaded if prepare has not
            // created the presenter.
            Single single = Single.fromCallable((Callable) RingtoneLoader.INSTANCE)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
            Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Lo\u2026dSchedulers.mainThread())");
            single.subscribe((SingleObserver) (new SoundSubscriber(presenter)));
        }

    }

    @Override
    public final void prepare() {
        this.presenter = new SoundPresenter();
        SoundPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.attachView((SoundView) this);
        }

    }

    @Override
    public final void release() {
        // Released first so no preview keeps playing after the fragment is released.
        this.releaseMediaPlayer();
        SoundPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.destroy();
        }

    }

    @Override
    public final void initFragment(Bundle savedInstanceState) {
        this.soundResource = AppPreferences.Companion.getInstance().getInt("key_sound_resource", 0);
        // Both default to 0 when nothing has been saved, so the first row starts selected.
        this.selectedPosition = AppPreferences.Companion.getInstance().getInt("key_position_sound_selected", 0);
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(R.id.recycler_view_sounds);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler_view_sounds");
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) (new LinearLayoutManager((Context) this.getBaseActivity())));
        this.adapter = new SoundListAdapter((SoundListAdapter.SoundSelectListener) this);
        recyclerView = (RecyclerView) this.findCachedView(R.id.recycler_view_sounds);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "recycler_view_sounds");
        recyclerView.setAdapter((RecyclerView.Adapter) this.adapter);
        SoundListAdapter soundAdapter = this.adapter;
        if (soundAdapter != null) {
            // Only the selected row is restored here; the rows themselves arrive later through
            // showSounds.
            soundAdapter.selectedPosition = this.selectedPosition;
        }

    }

    @Override
    public final void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cleared once the view is gone so findCachedView looks views up again in the next view
        // hierarchy instead of returning old ones.
        this.clearViewCache();
    }

    @Override
    public final void onSoundSelected(SoundModel soundModel, int position) {
        Intrinsics.checkParameterIsNotNull(soundModel, "soundModel");
        this.selectedPosition = position;
        int idResource = soundModel.idResource;

        // MediaPlayer.create returns null when the resource cannot be played; the null checks then
        // skip start, and any exception is only printed, so the selection below is saved either
        // way.
        try {
            this.releaseMediaPlayer();
            this.mediaPlayer = MediaPlayer.create((Context) this.getBaseActivity(), idResource);
            MediaPlayer player = this.mediaPlayer;
            if (player != null) {
                player.setOnCompletionListener((MediaPlayer.OnCompletionListener) (new SoundCompletionListener(this)));
            }

            player = this.mediaPlayer;
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Saved even when playback failed, so preferences hold the last tapped row.
        AppPreferences.Companion.getInstance().putInt("key_sound_resource", soundModel.idResource);
        AppPreferences.Companion.getInstance().putInt("key_position_sound_selected", position);
    }

    @Override
    public final void showSounds(ArrayList<SoundModel> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "arrayList");
        SoundListAdapter soundAdapter = this.adapter;
        if (soundAdapter != null) {
            Intrinsics.checkParameterIsNotNull(arrayList, "list");
            // An empty list is ignored and the current rows stay; otherwise the adapter's contents
            // are replaced and every row is redrawn.
            if (arrayList.size() != 0) {
                soundAdapter.sounds.clear();
                soundAdapter.sounds.addAll((Collection) arrayList);
                soundAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public final View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A cached null counts as a miss, so an id that was not found is searched again on each
        // call.
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                // Returns null without caching anything while the fragment has no view.
                return (View) null;
            }

            view = root.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte constructorMarker) {
            this();
        }
    }
}
