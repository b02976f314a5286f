package com.jalrifen.formessenger.messages.ui.bubbles;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import b.d.b.g;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.c_2;
import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.ViewResources;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

/**
 * Dialog with a color picker and a caller-supplied title. Each picked color goes to the listener,
 * and the close icon dismisses the dialog.
 */
public final class ColorPickerDialog extends Dialog {

    private String title;

    private int initialColor;

    private OnColorSelectListener listener;

    /**
     * Static accessor the inner callback uses to reach the private listener.
     */
    public static final OnColorSelectListener getListener(ColorPickerDialog dialog) {
        return dialog.listener;
    }

    /**
     * Must run after setContentView, because every view here is looked up by id in that layout.
     */
    private final void bindViews() {
        MessengerTextView titleChoose = (MessengerTextView) findViewById(ViewResources.ViewIds.title_choose_color);
        g.a(titleChoose, "title_choose_color");
        titleChoose.setText((CharSequence) this.title);

        ChatTheme.ThemeHelper themeHelper = ChatTheme.helper;
        themeHelper = ChatTheme.helper;

        // Tinting the close icon with the theme's stroke color makes it follow the current theme.
        int strokeColor = ChatTheme.getStrokeColor();
        ImageView imgCloseChoose = (ImageView) findViewById(ViewResources.ViewIds.img_close_choose_color);
        g.a(imgCloseChoose, "img_close_choose_color");
        ChatTheme.ThemeHelper.tintImageViews(strokeColor, imgCloseChoose);

        ColorPickerView colorPickerView = (ColorPickerView) findViewById(ViewResources.ViewIds.color_picker_view);
        colorPickerView.setInitialColor(this.initialColor, false);
        ((ColorPickerView) findViewById(ViewResources.ViewIds.color_picker_view)).a((c_2) (new c_2() {
            @Override
            public final void a(int color) {
                // The dialog is not dismissed here, so the listener can be called more than once
                // before the dialog closes.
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
        g.b(context, "context");
        g.b(title, "title");
        g.b(onListenerColorSelect, "onListenerColorSelect");
        // These fields must be set before bindViews, which reads title and initialColor.
        this.title = title;
        this.initialColor = initialColor;
        this.listener = onListenerColorSelect;
        this.setContentView(R.layout.layout_choose_color);
        this.bindViews();
        ((ImageView) findViewById(ViewResources.ViewIds.img_close_choose_color))
            .setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Closing only dismisses the dialog and does not call the listener.
                    ColorPickerDialog.this.dismiss();
                }
            }));
    }

}
