/*
 * Extends MessageView with two callbacks: one receiving a list of loaded gallery models, one
 * receiving a selected chat's id and number.
 */
package com.jalrifen.formessenger.messages.ui.chats;

import com.jalrifen.formessenger.messages.model.GalleryModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public interface ChatsView extends MessageView {

    public void onMessagesLoaded(ArrayList<GalleryModel> galleryModels);

    public void onChatSelected(long chatId, String number);
}
