/*
 * Shows a small dialog from the custom_dialog_apply layout whose apply label calls back into an
 * ApplyListener supplied at construction.
 */
package com.jalrifen.formessenger.messages.reaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class ApplyDialog extends Dialog {
   private ApplyListener listener;

   /**
    * Static accessor the anonymous click handler uses to reach the private listener field.
    */
   public static final ApplyListener getListener(ApplyDialog dialog) {
      return dialog.listener;
   }

   public ApplyDialog(Context context, ApplyListener onListenerApply) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(onListenerApply, "onListenerApply");
      this.listener = onListenerApply;
      this.setContentView(R.layout.custom_dialog_apply);
      MessengerTextView applyText = (MessengerTextView)this.findViewById(R.id.txt_apply);
      View.OnClickListener clickListener = (View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            // Only notifies the listener; the dialog stays open unless the listener dismisses it.
            ApplyDialog.getListener(ApplyDialog.this).onApply();
         }
      });
      applyText.setOnClickListener(clickListener);
   }

   /**
    * Callback the caller implements; onApply takes no arguments and is invoked from the click
    * handler.
    */
   public interface ApplyListener {
      void onApply();
   }
}
