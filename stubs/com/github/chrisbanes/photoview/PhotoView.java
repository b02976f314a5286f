// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no package registry here serves.
// The code only inflates it and uses it as an ImageView (Glide loads into it, visibility), so it is
// an ImageView; pinch-zoom is not reproduced.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
