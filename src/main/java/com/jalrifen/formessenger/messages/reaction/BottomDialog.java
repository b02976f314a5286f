/*
 * Shows a confirm-or-cancel dialog from the custom_dialog_bottom layout, filling two labels from
 * the constructor strings and forwarding confirmation to a ConfirmListener. Three views close it:
 * the confirm row after notifying the listener, the cancel label, and the relative_touch_bottom
 * area, which only dismisses.
 */
package com.jalrifen.formessenger.messages.reaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class BottomDialog extends Dialog {
   private ConfirmListener listener;
   private String message;
   private String title;

   public static final ConfirmListener getListener(BottomDialog dialog) {
      return dialog.listener;
   }

   public BottomDialog(Context context, String title, String message, ConfirmListener confirmListener) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(title, "title");
      Intrinsics.checkParameterIsNotNull(message, "message");
      Intrinsics.checkParameterIsNotNull(confirmListener, "confirmListener");
      // Both strings are stored, but they are read only once below, while the views are filled.
      this.title = title;
      this.message = message;
      this.listener = confirmListener;
      this.setContentView(R.layout.custom_dialog_bottom);
      MessengerTextView textView = (MessengerTextView)this.findViewById(R.id.txt_message);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_message");
      // The title goes into the txt_message view and the message into the txt_yes label, so the
      // message argument is the text that appears on the confirm label.
      textView.setText((CharSequence)this.title);
      textView = (MessengerTextView)this.findViewById(R.id.txt_yes);
      Intrinsics.checkExpressionValueIsNotNull(textView, "txt_yes");
      textView.setText((CharSequence)this.message);
      ((RelativeLayout)this.findViewById(R.id.relative_delete)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            // The listener runs before dismiss, so a listener that throws leaves the dialog open.
            BottomDialog.getListener(BottomDialog.this).onConfirm();
            BottomDialog.this.dismiss();
         }
      }));
      ((MessengerTextView)this.findViewById(R.id.txt_cancel_dialog)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            BottomDialog.this.dismiss();
         }
      }));
      ((RelativeLayout)this.findViewById(R.id.relative_touch_bottom)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            BottomDialog.this.dismiss();
         }
      }));
   }

   public interface ConfirmListener {
      void onConfirm();
   }
}
