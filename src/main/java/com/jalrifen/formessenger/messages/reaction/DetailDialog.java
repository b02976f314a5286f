/*
 * Shows a read-only details dialog for one message, built from the custom_dialog_detail_chats
 * layout. The constructor stores the message model and the peer address, inflates the layout and
 * then fills it through bindDetails, so the fields must be set before that call. The message type,
 * SIM name, direction with address, and formatted send time go into separate labels. The only
 * interaction is the cancel label, which dismisses.
 */
package com.jalrifen.formessenger.messages.reaction;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.data.MessageRepository;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.util.DateFormatter;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

import java.util.List;

public final class DetailDialog extends Dialog {
   /**
    * Peer address shown after the To or From label, appended as given with no formatting.
    */
   private String address;
   private MessageChatModel chatModel;

   @SuppressLint("SetTextI18n")
   private final void bindDetails() {
      // An invalid message leaves every label with the text the layout defines, and the SIM row is
      // neither shown nor hidden.
      if(this.chatModel.isValid()) {
         MessengerTextView textView;
         StringBuilder builder;
         // Anything that is not SMS is labelled as MMS; there is no third type.
         if(this.chatModel.isSms()) {
            textView = (MessengerTextView)this.findViewById(R.id.txt_type);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_type");
            textView.setText((CharSequence)this.getContext().getString(R.string.type_text_message));
         } else {
            textView = (MessengerTextView)this.findViewById(R.id.txt_type);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_type");
            textView.setText((CharSequence)this.getContext().getString(R.string.type_mms_message));
         }

         MessageRepository repository = MessageRepository.RepositoryHolder.getRepository();
         Context context = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(context, "context");
         // Subscriptions are fetched from the shared repository on each bind, so the SIM row
         // reflects the SIMs present when the dialog opens.
         List<SubscriptionInfo> subscriptions = repository.getSubscriptions(context);
         // The SIM row appears only with exactly two subscriptions on API 22 or later, where
         // SubscriptionInfo exists. Otherwise it is hidden.
         if(subscriptions.size() == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            textView = (MessengerTextView)this.findViewById(R.id.txt_sim);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_sim");
            textView.setVisibility(View.VISIBLE);
            int count = subscriptions.size();

            // Subscription ids in the message are 1-based slot numbers.
            for(int index = 0; index < count; ++index) {
               SubscriptionInfo info = subscriptions.get(index);
               // Example: a message with sub id 2 matches the subscription in slot index 1; if no
               // slot matches, the row stays visible with the layout's own text.
               if(info.getSimSlotIndex() + 1 == this.chatModel.getSubID()) {
                  textView = (MessengerTextView)this.findViewById(R.id.txt_sim);
                  Intrinsics.checkExpressionValueIsNotNull(textView, "txt_sim");
                  builder = new StringBuilder();
                  textView.setText((CharSequence)builder.append(this.getContext().getString(R.string.sim)).append(info.getDisplayName()).toString());
                  break;
               }
            }
         } else {
            textView = (MessengerTextView)this.findViewById(R.id.txt_sim);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_sim");
            textView.setVisibility(View.GONE);
         }

         // Sent messages show the To label with the address, received ones the From label; the
         // label string is joined directly to the address with nothing in between.
         if(this.chatModel.isMe()) {
            textView = (MessengerTextView)this.findViewById(R.id.txt_to_number);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_to_number");
            builder = new StringBuilder();
            String toLabel = this.getContext().getString(R.string.to);
            textView.setText((CharSequence)builder.append(toLabel).append(this.address).toString());
         } else {
            textView = (MessengerTextView)this.findViewById(R.id.txt_to_number);
            Intrinsics.checkExpressionValueIsNotNull(textView, "txt_to_number");
            builder = new StringBuilder();
            String fromLabel = this.getContext().getString(R.string.from);
            textView.setText((CharSequence)builder.append(fromLabel).append(this.address).toString());
         }

         textView = (MessengerTextView)this.findViewById(R.id.txt_date_sent);
         Intrinsics.checkExpressionValueIsNotNull(textView, "txt_date_sent");
         String sentLabel = this.getContext().getString(R.string.sent_);
         Context dateContext = this.getContext();
         Intrinsics.checkExpressionValueIsNotNull(dateContext, "context");
         // The sent time comes from the message date, formatted by DateFormatter with the dialog's
         // context, and is prefixed by the sent_ label with no separator added here.
         textView.setText((CharSequence)(sentLabel + DateFormatter.Companion.formatSmsTime(dateContext, this.chatModel.getDate())));
      }

   }

   public DetailDialog(Context context, MessageChatModel messageChatModel, String address) {
      super(context);
      Intrinsics.checkParameterIsNotNull(context, "context");
      Intrinsics.checkParameterIsNotNull(messageChatModel, "messageChatModel");
      this.chatModel = messageChatModel;
      this.address = address;
      this.setContentView(R.layout.custom_dialog_detail_chats);
      // bindDetails must run after setContentView, since it looks up views by id in the inflated
      // layout.
      this.bindDetails();
      ((MessengerTextView)this.findViewById(R.id.txt_cancel_dialog)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         public final void onClick(View view) {
            DetailDialog.this.dismiss();
         }
      }));
   }
}
