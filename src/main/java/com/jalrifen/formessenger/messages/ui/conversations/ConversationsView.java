/*
 * Declares the view callbacks the conversations presenter uses: a contact list to show and a
 * signal that a deletion has finished.
 */
package com.jalrifen.formessenger.messages.ui.conversations;

import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.List;

public interface ConversationsView extends MessageView {

	void onDeleteComplete();

	void showContacts(List<? extends ContactModel> list);
}
