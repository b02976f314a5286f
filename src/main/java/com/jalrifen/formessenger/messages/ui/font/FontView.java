/*
 * Lets a presenter show a chosen typeface with its name and mark which list row is selected.
 */
package com.jalrifen.formessenger.messages.ui.font;

import android.graphics.Typeface;

import com.jalrifen.formessenger.messages.ui.MessageView;

public interface FontView extends MessageView {
    void showFont(Typeface typeface, String nameFont);

    void setSelectedPosition(int position);
}
