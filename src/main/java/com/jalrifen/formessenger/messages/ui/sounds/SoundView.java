/*
 * Lets the sound presenter hand a loaded list of sounds to the screen, alongside MessageView's
 * methods.
 */
package com.jalrifen.formessenger.messages.ui.sounds;

import com.jalrifen.formessenger.messages.model.SoundModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public interface SoundView extends MessageView {
    void showSounds(ArrayList<SoundModel> arrayList);
}
