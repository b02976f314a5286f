/*
 * Declares the view contract for the contacts screen: one callback that receives the loaded
 * contacts.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts;

import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public interface ContactsView extends MessageView {

	void showContacts(ArrayList<ContactModel> arrayList);
}
