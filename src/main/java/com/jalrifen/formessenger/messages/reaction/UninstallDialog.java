/*
 * Shows a two-choice dialog from the dialog_uninstall_layout layout: the download label hands this
 * app's package name to ThreadUtils.Helper.openAppStore, and the cancel label dismisses.
 */
package com.jalrifen.formessenger.messages.reaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.util.ThreadUtils;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class UninstallDialog extends Dialog {
   public UninstallDialog(Context context) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
      this.setContentView(R.layout.dialog_uninstall_layout);
      ((MessengerTextView)this.findViewById(R.id.txt_download)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            // The package name and the store call both use the dialog's own context, read on each
            // click rather than stored.
            Context packageContext = UninstallDialog.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(packageContext, "context");
            String packageName = packageContext.getPackageName();
            Intrinsics.checkExpressionValueIsNotNull(packageName, "context.packageName");
            Context storeContext = UninstallDialog.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(storeContext, "context");
            // The download click does not dismiss the dialog; of these handlers, only cancel
            // closes it.
            ThreadUtils.Helper.openAppStore(packageName, storeContext);
         }
      }));
      ((MessengerTextView)this.findViewById(R.id.txt_cancel_dialog)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            UninstallDialog.this.dismiss();
         }
      }));
   }
}
