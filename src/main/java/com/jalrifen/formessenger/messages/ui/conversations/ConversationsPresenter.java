/*
 * Backs the conversation list screen. loadContacts fetches top contacts and hands them to the
 * view. ConversationDeleteObserver carries out a confirmed deletion in one of two modes. A
 * selective delete removes each selected thread through deleteConversation. A delete-all clears
 * every ConversationModel and MessageChatModel in Realm. Both modes end by calling the view's
 * onDeleteComplete.
 */
package com.jalrifen.formessenger.messages.ui.conversations;

import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.data.ConversationLoader;
import com.jalrifen.formessenger.messages.model.ConversationModel;
import com.jalrifen.formessenger.messages.model.DeleteModel;
import com.jalrifen.formessenger.messages.model.MessageChatModel;
import com.jalrifen.formessenger.messages.realm.RealmRepository;
import com.jalrifen.formessenger.messages.realm.DeleteResultsTransaction;
import com.jalrifen.formessenger.messages.realm.DeleteAllResultsTransaction;
import com.jalrifen.formessenger.messages.reaction.BottomDialog.ConfirmListener;
import com.jalrifen.formessenger.messages.ui.BaseActivity;
import com.jalrifen.formessenger.messages.ui.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class ConversationsPresenter extends BasePresenter<ConversationsView> {

	public final void loadContacts(Context context) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		// Registers the subscription in disposables, and sends the list or error text to the view
		// only if one is attached.
		ConversationLoader.loadTopContacts(context).subscribe(new SingleObserver() {

			public final void onSubscribe(Disposable disposable) {
				Intrinsics.checkParameterIsNotNull(disposable, "d");
				ConversationsPresenter.this.disposables.add(disposable);
			}

			public final void onSuccess(Object o) {
				List list = (List) o;
				Intrinsics.checkParameterIsNotNull(list, "value");
				ConversationsView view = ConversationsPresenter.this.view;
				if (view != null) {
					view.showContacts(list);
				}
			}

			public final void onError(Throwable e) {
				Intrinsics.checkParameterIsNotNull(e, "e");
				ConversationsView view = ConversationsPresenter.this.view;
				if (view != null) {
					view.logMessage(e.toString());
				}
			}
		});
	}

	/**
	 * selectedItems maps an integer key to a DeleteModel, whose isDelete flag marks a thread for
	 * deletion and whose idMessage is used as the thread id.
	 */
	public static final class ConversationDeleteObserver implements ConfirmListener {
		final ConversationsPresenter presenter;
		final boolean deleteAll;
		final BaseActivity activity;
		final HashMap selectedItems;
		final Realm realm;

		public ConversationDeleteObserver(ConversationsPresenter presenter, boolean deleteAll, BaseActivity activity, HashMap selectedItems, Realm realm) {
			this.presenter = presenter;
			this.deleteAll = deleteAll;
			this.activity = activity;
			this.selectedItems = selectedItems;
			this.realm = realm;
		}

		@Override
		public final void onConfirm() {
			if (!deleteAll) {
				// runOnUiThread runs the loop at once if onConfirm is already on the UI thread,
				// and otherwise posts it. In the posted case, onDeleteComplete below can fire
				// before any thread is deleted.
				activity.runOnUiThread(new Runnable() {
					@Override
					public final void run() {
						HashMap map = ConversationDeleteObserver.this.selectedItems;
						Context context = ConversationDeleteObserver.this.activity;
						Realm realm = ConversationDeleteObserver.this.realm;
						for (Integer integer : (Set<Integer>) map.keySet()) {
							DeleteModel deleteModel = (DeleteModel) map.get(integer);
							Boolean isDelete;
							if (deleteModel != null) {
								isDelete = deleteModel.isDelete;
							} else {
								isDelete = null;
							}
							// A null model or a null isDelete throws NullPointerException here,
							// which ends the loop and leaves later entries untouched.
							if (isDelete == null) {
								Intrinsics.throwNpe();
							}
							if (isDelete) {
								ConversationsPresenter.deleteConversation(deleteModel.idMessage, context, realm);
							}
						}
					}
				});
			} else {
				// Delete-all runs synchronously on the calling thread, in two separate
				// transactions: conversations first, then messages.
				Realm realm = this.realm;
				Intrinsics.checkParameterIsNotNull(realm, "realm");
				RealmResults results = realm.where(ConversationModel.class).findAll();
				realm.executeTransaction(new DeleteResultsTransaction(results));
				Realm realm1 = this.realm;
				Intrinsics.checkParameterIsNotNull(realm1, "realm");
				RealmResults results1 = realm1.where(MessageChatModel.class).findAll();
				realm1.executeTransaction(new DeleteAllResultsTransaction(results1));
			}
			ConversationsView view = presenter.view;
			if (view != null) {
				view.onDeleteComplete();
			}
		}
	}

	public static final void deleteConversation(Long threadId, Context context, Realm realm) {
		Intrinsics.checkParameterIsNotNull(context, "context");
		Intrinsics.checkParameterIsNotNull(realm, "realm");
		try {
			String s = "content://mms-sms/conversations/".concat(String.valueOf(threadId));
			context.getContentResolver().delete(Uri.parse(s), null, null);
			String packageName = context.getPackageName();
			// The local copy of the thread is only removed when this app is the default SMS app
			if (Intrinsics.areEqual(Telephony.Sms.getDefaultSmsPackage(context), packageName)) {
				RealmRepository.Companion.deleteThread(threadId, realm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
