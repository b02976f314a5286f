/*
 * Shows a dialog with a title, a close icon tinted in the theme's stroke color, and a color picker
 * preset to a given color. Every color change the picker reports is forwarded straight to
 * OnColorSelectListener, so the caller gets live updates rather than one final choice. The
 * constructor sets the layout before binding views, because each findViewById lookup depends on
 * it. The close icon only dismisses the dialog.
 */
package com.jalrifen.formessenger.messages.ui.bubbles;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class ColorPickerDialog extends Dialog {

    private String title;

    private int initialColor;

    private OnColorSelectListener listener;

    /**
     * Static accessor the picker callback uses to reach the private listener field.
     */
    public static final OnColorSelectListener getListener(ColorPickerDialog dialog) {
        return dialog.listener;
    }

    private final void bindViews() {
        MessengerTextView titleChoose = (MessengerTextView) findViewById(R.id.title_choose_color);
        Intrinsics.checkExpressionValueIsNotNull(titleChoose, "title_choose_color");
        titleChoose.setText((CharSequence) this.title);

        int strokeColor = ChatTheme.getStrokeColor();
        ImageView imgCloseChoose = (ImageView) findViewById(R.id.img_close_choose_color);
        Intrinsics.checkExpressionValueIsNotNull(imgCloseChoose, "img_close_choose_color");
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, imgCloseChoose);

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
        // Presets the picker to the color passed to the constructor, before the change listener is
        // attached.
        colorPickerView.setInitialColor(this.initialColor, false);
        ((ColorPickerView) findViewById(R.id.color_picker_view)).addOnColorChangedListener((OnColorChangedListener) (new OnColorChangedListener() {
            @Override
            public final void onColorChanged(int color) {
                // Runs for each change the picker reports, so the listener may be called many
                // times while the user adjusts the color.
                ColorPickerDialog.getListener(ColorPickerDialog.this).onColorSelected(color);
            }
        }));
    }

    public interface OnColorSelectListener {

        void onColorSelected(int color);
    }

    public ColorPickerDialog(Context context, String title, int initialColor,
                             OnColorSelectListener onListenerColorSelect) {
        super(context);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(onListenerColorSelect, "onListenerColorSelect");
        this.title = title;
        this.initialColor = initialColor;
        this.listener = onListenerColorSelect;
        // Must run before bindViews and the close-icon lookup below, which find their views in
        // this layout. Without it those lookups return null and the not-null checks throw.
        this.setContentView(R.layout.layout_choose_color);
        this.bindViews();
        ((ImageView) findViewById(R.id.img_close_choose_color))
            .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    ColorPickerDialog.this.dismiss();
                }
            }));
    }

}
