/*
 * Loads contacts for the thread list screen and hands them to the attached view. loadContacts
 * subscribes to ConversationLoader's Single and keeps the subscription in the presenter's
 * disposables. The result or the error goes to the view only while one is attached.
 */
package com.jalrifen.formessenger.messages.ui.threadlist;

import android.content.Context;

import com.jalrifen.formessenger.messages.data.ConversationLoader;
import com.jalrifen.formessenger.messages.ui.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public final class ThreadListPresenter
  extends BasePresenter<ThreadListView>
{
  public final void loadContacts(Context paramContext)
  {
    ConversationLoader.loadContacts(paramContext).subscribe(new SingleObserver()
    {
      @Override
      public final void onSubscribe(Disposable paramDisposable)
      {
        // Keeping the Disposable lets this request be disposed together with the presenter's other
        // subscriptions.
        ThreadListPresenter.this.disposables.add(paramDisposable);
      }

      @Override
      public final void onSuccess(Object paramObject)
      {
        // This is an unchecked cast. The loader's result is taken to be the list that showContacts
        // expects.
        ArrayList localArrayList = (ArrayList)paramObject;
        ThreadListView localThreadListView = ThreadListPresenter.this.view;
        if (localThreadListView != null) {
          localThreadListView.showContacts(localArrayList);
        }
      }

      @Override
      public final void onError(Throwable paramThrowable)
      {
        ThreadListView localThreadListView = ThreadListPresenter.this.view;
        // An error is only logged as text, and no contact list is shown.
        if (localThreadListView != null) {
          localThreadListView.logMessage(paramThrowable.toString());
        }
      }
    });
  }
}
