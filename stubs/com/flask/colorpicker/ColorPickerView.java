// Stand-in for QuadFlask's ColorPickerView (com.flask.colorpicker, not served by any registry): a
// colour wheel (hue round the circle, saturation from the centre out) that picks the colour under a
// touch and tells its listeners. Only the members the code calls.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitialColor(int color, boolean updateText) {
        // updateText is ignored in this stub; the library uses it to decide whether its colour
        // text field is refreshed along with the colour.
        selectedColor = color;
        invalidate();
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    /** The colour at (x, y): hue from the angle round the centre, saturation from the distance. */
    private int colorAt(float x, float y) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        float saturation = radius <= 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / radius);
        return Color.HSVToColor(new float[]{hue, saturation, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            selectedColor = colorAt(event.getX(), event.getY());
            for (OnColorChangedListener listener : listeners) listener.onColorChanged(selectedColor);
            invalidate();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int ring = 8; ring > 0; ring--) {
            for (int step = 0; step < 36; step++) {
                float hue = step * 10f;
                paint.setColor(Color.HSVToColor(new float[]{hue, ring / 8f, 1f}));
                double angle = Math.toRadians(hue);
                float r = radius * (ring - 0.5f) / 8f;
                canvas.drawCircle(getWidth() / 2f + (float) (Math.cos(angle) * r), getHeight() / 2f + (float) (Math.sin(angle) * r), radius / 12f, paint);
            }
        }
        paint.setColor(selectedColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius / 10f, paint);
    }
}
