/*
 * A RelativeLayout that measures itself square, at the smaller of the two sizes its parent offers.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

public final class SquareRelativeView extends RelativeLayout {
    public SquareRelativeView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attributeSet, "attrs");
    }

    public SquareRelativeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attributeSet, "attrs");
    }

    public SquareRelativeView(Context context) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the width spec in both directions, so they lay out as if the
        // view were as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int size2 = View.MeasureSpec.getSize(heightMeasureSpec);
        // Use the smaller side for both dimensions
        if (size > size2) {
            size = size2;
        }
        // Example: specs of 400 wide and 300 high give 300 × 300, while the children were measured
        // against 400 × 400. Spec modes are not checked, so a height spec whose size is 0 gives 0
        // × 0.
        setMeasuredDimension(size, size);
    }
}
