// Stand-in for xw's BubbleSeekBar (com.xw.repo, not served by any registry): a plain SeekBar (steps
// from android:max) with the members the code calls: track and thumb colours, the progress listener
// and the section-label customiser.
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {
    private SparseArray<String> sectionTexts = new SparseArray<>();

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i <= getMax(); i++) sectionTexts.put(i, String.valueOf(i));
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public interface CustomSectionTextArray {
        SparseArray<String> onCustomize(int sectionCount, SparseArray<String> array);
    }

    public void setSecondTrackColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setThumbColor(int color) {
        setThumbTintList(ColorStateList.valueOf(color));
    }

    public void setCustomSectionTextArray(CustomSectionTextArray customSectionTextArray) {
        // The customised labels are only stored and never drawn, unlike the library, which shows
        // section texts along the track.
        sectionTexts = customSectionTextArray.onCustomize(getMax(), sectionTexts);
    }

    public void setOnProgressChangedListener(final OnProgressChangedListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progressFloat is only the whole step here, unlike the library, which passes the
                // fractional value of a float range.
                listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
