/*
 * Bottom sheet callback whose slide and state handlers both do nothing, so registering it changes
 * no behavior.
 */
package com.jalrifen.formessenger.messages.ui.theme;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    SheetCallback() {
    }

    @Override
    public final void onSlide(View view, float v) {
    }

    @Override
    public final void onStateChanged(View view, int newState) {
    }
}
