/*
 * The thread list screen's contract: besides MessageView, it receives the loaded contacts to
 * display.
 */
package com.jalrifen.formessenger.messages.ui.threadlist;

import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.ui.MessageView;

import java.util.ArrayList;

public abstract interface ThreadListView
  extends MessageView
{
  public abstract void showContacts(ArrayList<ContactModel> paramArrayList);
}
