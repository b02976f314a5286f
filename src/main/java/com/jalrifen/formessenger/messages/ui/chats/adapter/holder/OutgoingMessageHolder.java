/*
 * Binds an outgoing chat message with the shared binding, then styles the bubble as sent, with
 * plain text; it also exposes a sending-status text view.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter.holder;

import android.view.View;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class OutgoingMessageHolder extends MessageViewHolder {

    public final MessengerTextView sendingText = (MessengerTextView) itemView.findViewById(R.id.txt_sending);

    public OutgoingMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(MessageChatModel data) {
        super.bind(data);
        // These run after super.bind, so they are the last settings applied to bodyView.
        bodyView.setIsSend(true);
        bodyView.setGradientText(false);
    }
}
