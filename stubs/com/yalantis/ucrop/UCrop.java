// Stand-in for uCrop's UCrop builder (com.yalantis.ucrop, not served by any registry): the members
// the code calls. UCropActivity does the crop.
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    /**
     * The extra keys here are short plain names, unlike uCrop, whose extra keys carry its package
     * name as a prefix, so only this stub's getOutput reads the result that this stub's
     * UCropActivity writes.
     */
    public static final String EXTRA_OUTPUT_URI = "crop_output";
    static final String EXTRA_INPUT_URI = "crop_input";
    static final String EXTRA_ASPECT_RATIO_X = "crop_ratio_x";
    static final String EXTRA_ASPECT_RATIO_Y = "crop_ratio_y";
    static final String EXTRA_MAX_SIZE_X = "crop_max_width";
    static final String EXTRA_MAX_SIZE_Y = "crop_max_height";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_RATIO_X, x).putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(EXTRA_MAX_SIZE_X, width).putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public void start(Context context, Fragment fragment) {
        fragment.startActivityForResult(new Intent(intent).setClass(context, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
