/*
 * Presenter for the sound screen; adds nothing beyond BasePresenter typed to SoundView.
 */
package com.jalrifen.formessenger.messages.ui.sounds;

import com.jalrifen.formessenger.messages.ui.BasePresenter;

public final class SoundPresenter extends BasePresenter<SoundView> {
}
