/*
 * An edit text that uses the bundled typefaces chosen by textStyle and reports backspace presses
 * from the input method to one DeleteListener. onCreateInputConnection wraps the framework's
 * connection in DeleteInputConnection. That wrapper turns one-character deletes into DEL key
 * events and calls the listener on each DEL key-down it forwards, whether or not any text is left
 * to delete. Releasing the Back key while the field has focus also clears focus.
 */
package com.jalrifen.formessenger.messages.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatEditText;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.fonts.FontCache;

public final class MessengerEditText extends AppCompatEditText {

    public static final Companion COMPANION = new Companion((byte) 0);
    /**
     * Stays null until setOnListenerKeycode runs; while it is null, DEL events pass through with
     * no callback.
     */
    private DeleteListener deleteListener;

    public interface DeleteListener {
        void onDelete();
    }

    public MessengerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    public MessengerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(attrs, "attrs");
        if (!isInEditMode()) {
            applyFont(context, attrs);
        }
    }

    /**
     * textStyle 1 selects the bold file and 2 the regular file. Any other value, including a
     * missing attribute (read as 0), selects the medium file. Unlike the base text view, failures
     * here are not caught and escape the constructor.
     */
    private final void applyFont(Context context, AttributeSet attrs) {
        String str;
        int attributeIntValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0);
        if (attributeIntValue == 1) {
            str = "Quicksand-Bold.ttf";
        } else if (attributeIntValue != 2) {
            str = "Quicksand-Medium.ttf";
        } else {
            str = "Quicksand-Regular.ttf";
        }
        setTypeface(FontCache.COMPANION.getTypeface(context, str));
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        Intrinsics.checkParameterIsNotNull(outAttrs, "outAttrs");
        // If the superclass returns a null connection, the Kotlin check throws
        // IllegalStateException instead of wrapping it.
        InputConnection onCreateInputConnection = super.onCreateInputConnection(outAttrs);
        Intrinsics.checkExpressionValueIsNotNull((Object) onCreateInputConnection, "super.onCreateInputConnection(outAttrs)");
        return new DeleteInputConnection(onCreateInputConnection);
    }

    @Override
    public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back key released: drop focus
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && hasFocus()) {
            clearFocus();
        }
        // The event is passed on and not consumed here, so it can still reach the input method.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Replaces any earlier listener; only one is kept, and null is rejected.
     */
    public final void setOnListenerKeycode(DeleteListener onListenerKeycodeDelete) {
        Intrinsics.checkParameterIsNotNull(onListenerKeycodeDelete, "onListenerKeycodeDelete");
        this.deleteListener = onListenerKeycodeDelete;
    }

    final class DeleteInputConnection extends InputConnectionWrapper {
        public DeleteInputConnection(InputConnection target) {
            // Passing true lets the wrapped target be replaced later through setTarget.
            super(target, true);
            Intrinsics.checkParameterIsNotNull(target, "target");
        }

        @Override
        public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Other delete sizes, such as a selection or a multi-character delete, go straight to
            // the wrapped connection and do not call the listener.
            if (beforeLength != 1 || afterLength != 0) {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
            // Single backspace: turn it into DEL key down/up events so sendKeyEvent sees it
            boolean sent = false;
            // Because of &&, the up event is sent only if the down event was accepted, and the
            // method returns true only when both were accepted.
            if (sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))) {
                sent = true;
            }
            return sent;
        }

        @Override
        public final boolean sendKeyEvent(KeyEvent event) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            // Only ACTION_DOWN counts, so a press sent as a down and an up event calls the
            // listener once. The event is forwarded afterwards in every case. Only key events sent
            // through this connection reach the listener.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                DeleteListener listener = MessengerEditText.this.deleteListener;
                if (listener != null) {
                    listener.onDelete();
                }
            }
            return super.sendKeyEvent(event);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
