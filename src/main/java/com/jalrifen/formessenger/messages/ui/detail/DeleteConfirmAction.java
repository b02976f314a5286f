/*
 * Performs a conversation delete as a Kotlin function object. It reads the thread id from the
 * fragment's conversation, passes it with the host activity and Realm to
 * ConversationDetailFragment.deleteThread, and then leaves the screen through the activity's back
 * handling.
 */
package com.jalrifen.formessenger.messages.ui.detail;

import android.content.Context;

import com.jalrifen.formessenger.messages.model.ConversationModel;

import io.realm.Realm;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeleteConfirmAction
  extends Lambda<Unit>
  implements Function0<Unit>
{
  final Realm realm;
  final DeleteClickListener listener;
  
  DeleteConfirmAction(Realm paramRealm, DeleteClickListener paramDeleteClickListener)
  {
    super(0);
    realm = paramRealm;
    listener = paramDeleteClickListener;
  }
  
  @Override
  public final Unit invoke()
  {
    Long localLong = null;
    ConversationDetailFragment localConversationDetailFragment = listener.fragment;
    ConversationModel localConversationModel = ConversationDetailFragment.getThread(listener.fragment);
    if (localConversationModel != null) {
      // With no conversation, the id stays null.
      localLong = Long.valueOf(localConversationModel.getThreadID());
    }
    ConversationDetailFragment.deleteThread(localConversationDetailFragment, localLong, (Context)ConversationDetailFragment.requireHostActivity(listener.fragment), realm);
    // Back is pressed even when the delete failed, since deleteThread catches its own exceptions.
    ConversationDetailFragment.requireHostActivity(listener.fragment).onBackPressed();
    return Unit.INSTANCE;
  }
}
