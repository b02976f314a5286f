/*
 * Receives the result of the sound-list load and passes it to the presenter's view, or reports the
 * error there.
 */
package com.jalrifen.formessenger.messages.ui.sounds;

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public final class SoundSubscriber implements SingleObserver {
    final SoundPresenter presenter;

    @Override
    public final void onSubscribe(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        // Added to the presenter's disposables so the subscription can be disposed together with
        // the presenter.
        this.presenter.disposables.add(d);
    }

    @Override
    public final void onSuccess(Object result) {
        ArrayList value = (ArrayList) result;
        Intrinsics.checkParameterIsNotNull(value, "value");
        // When the presenter has no view set, the loaded list is dropped.
        SoundView soundView = (SoundView) this.presenter.view;
        if (soundView != null) {
            soundView.showSounds(value);
        }
    }

    @Override
    public final void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        SoundView soundView = (SoundView) this.presenter.view;
        if (soundView != null) {
            // Errors are only reported as text through the view; no list is shown.
            soundView.logMessage(e.toString());
        }
    }

    SoundSubscriber(SoundPresenter presenter) {
        this.presenter = presenter;
    }
}
