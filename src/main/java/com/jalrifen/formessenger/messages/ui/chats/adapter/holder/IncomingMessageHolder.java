/*
 * Binds an incoming chat message with the shared message binding, then styles the bubble as
 * received, with plain rather than gradient text.
 */
package com.jalrifen.formessenger.messages.ui.chats.adapter.holder;

import android.view.View;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

public final class IncomingMessageHolder extends MessageViewHolder {

    public IncomingMessageHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void bind(MessageChatModel data) {
        super.bind(data);
        bodyView.setIsSend(false);
        bodyView.setGradientText(false);
    }

}
