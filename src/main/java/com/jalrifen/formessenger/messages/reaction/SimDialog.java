/*
 * Shows a picker between two SIM cards, built from the custom_dialog_sim layout, and reports the
 * chosen row to a SimSelectListener. The constructor inflates the layout and calls bindSims, which
 * tints the SIM icons with the theme hint color, writes each subscription's display name into the
 * row for its slot, and records in twoSims whether the picker applies. show then refuses to
 * display the dialog when it does not. Choosing a row notifies the listener and dismisses.
 */
package com.jalrifen.formessenger.messages.reaction;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.theme.ChatTheme;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import java.util.List;

public final class SimDialog extends Dialog {
   private SimSelectListener listener;
   /**
    * Set only by bindSims when exactly two subscriptions are found on API 22 or later; it stays
    * false otherwise and gates show.
    */
   private boolean twoSims;

   public static final SimSelectListener getListener(SimDialog dialog) {
      return dialog.listener;
   }

   public SimDialog(Context context, SimSelectListener onListenerSim) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(onListenerSim, "onListenerSim");
      this.listener = onListenerSim;
      this.setContentView(R.layout.custom_dialog_sim);
      this.bindSims();
   }

   private final void bindSims() {
      int hintColor = ChatTheme.getHintColor();
      // Both icons are tinted even when the dialog will not show.
      ImageView[] simIcons = new ImageView[]{(ImageView)this.findViewById(R.id.img_sim_1), (ImageView)this.findViewById(R.id.img_sim_2)};
      ChatTheme.Companion.tintImageViews(hintColor, simIcons);
      MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
      Context context = this.getContext();
      Intrinsics.checkExpressionValueIsNotNull(context, "context");
      List<SubscriptionInfo> subscriptions = repository.getSubscriptions(context);
      // With anything other than two subscriptions, or below API 22, the rows stay empty and the
      // dialog never shows (see show). The click handlers are still attached afterwards.
      if(subscriptions.size() == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
         this.twoSims = true;
         int count = subscriptions.size();

         for(int index = 0; index < count; ++index) {
            SubscriptionInfo info = subscriptions.get(index);
            MessengerTextView textView;
            // Slot index 0 fills the first row and any other slot index fills the second,
            // regardless of the order in which the list returns them.
            if(info.getSimSlotIndex() == 0) {
               textView = (MessengerTextView)this.findViewById(R.id.txt_sim_1);
               Intrinsics.checkExpressionValueIsNotNull(textView, "txt_sim_1");
            } else {
               textView = (MessengerTextView)this.findViewById(R.id.txt_sim_2);
               Intrinsics.checkExpressionValueIsNotNull(textView, "txt_sim_2");
            }

            textView.setText((CharSequence)info.getDisplayName());
         }
      } else {
         this.dismiss();
      }

      ((MessengerTextView)this.findViewById(R.id.txt_cancel_dialog)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            SimDialog.this.dismiss();
         }
      }));
      ((RelativeLayout)this.findViewById(R.id.relative_sim_1)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            // The reported index is the row position, 0 for the first row and 1 for the second,
            // not a subscription id; with slots 0 and 1 this equals the slot index.
            SimDialog.getListener(SimDialog.this).onSimSelected(0);
            SimDialog.this.dismiss();
         }
      }));
      ((RelativeLayout)this.findViewById(R.id.relative_sim_2)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            SimDialog.getListener(SimDialog.this).onSimSelected(1);
            SimDialog.this.dismiss();
         }
      }));
   }

   @Override
   public void show() {
      // Dismissing before the first show does nothing, so a dialog without two SIMs is kept
      // from showing here.
      if(this.twoSims) {
         super.show();
      }
   }

   public interface SimSelectListener {
      /**
       * simIndex is 0 or 1, as passed by the two row handlers.
       */
      void onSimSelected(int simIndex);
   }
}
