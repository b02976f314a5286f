/*
 * Callbacks for chat list events: a plain item click, a click with position and anchor view, and
 * an image click with its ImageView.
 */
package com.jalrifen.formessenger.messages.ui.chats;

import android.view.View;
import android.widget.ImageView;

import com.jalrifen.formessenger.messages.model.MessageChatModel;

public interface ChatsListener {

    public void onItemClick(MessageChatModel messageChatModel);

    public void onItemViewClick(MessageChatModel messageChatModel, int pos, View anchor);

    public void onImageClick(MessageChatModel messageChatModel, ImageView shardElement);
}
