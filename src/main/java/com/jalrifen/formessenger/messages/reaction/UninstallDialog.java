package com.jalrifen.formessenger.messages.reaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import b.d.b.g;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.ViewIds;
import com.jalrifen.formessenger.messages.util.ThreadUtils;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

/**
 * Offers to open the store page for this app, or to cancel.
 */
public final class UninstallDialog extends Dialog {
   public UninstallDialog(Context context) {
      super(context);
      g.b(context, "context");
      this.setContentView(R.layout.dialog_uninstall_layout);
      ((MessengerTextView)this.findViewById(ViewIds.Id.txt_download)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         // Uses the app's own package name. The dialog stays open afterwards.
         public final void onClick(View view) {
            Context packageContext = UninstallDialog.this.getContext();
            g.a(packageContext, "context");
            String packageName = packageContext.getPackageName();
            g.a(packageName, "context.packageName");
            Context storeContext = UninstallDialog.this.getContext();
            g.a(storeContext, "context");
            ThreadUtils.Companion.openAppStore(packageName, storeContext);
         }
      }));
      ((MessengerTextView)this.findViewById(ViewIds.Id.txt_cancel_dialog)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            UninstallDialog.this.dismiss();
         }
      }));
   }
}
