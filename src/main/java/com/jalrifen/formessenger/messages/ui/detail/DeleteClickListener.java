/*
 * Handles taps on the delete row. It fetches the fragment's Realm and, only when one exists, runs
 * DeleteConfirmAction at once, with no confirmation step in between.
 */
package com.jalrifen.formessenger.messages.ui.detail;

import android.view.View;

import io.realm.Realm;

final class DeleteClickListener
  implements View.OnClickListener
{
  final ConversationDetailFragment fragment;
  
  DeleteClickListener(ConversationDetailFragment paramConversationDetailFragment)
  {
    fragment = paramConversationDetailFragment;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    final Realm localRealm = ConversationDetailFragment.getRealm(fragment);
    if (localRealm != null) {
      new DeleteConfirmAction(localRealm, this).invoke();
    }
  }
}
