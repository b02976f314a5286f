/*
 * Wraps the search field row and forwards its input to a SearchAdapter.OnSearchActionListener.
 * Each text change passes the current text to onSearchTextChanged, and the edit text's delete
 * callback calls onBackPressed2. The before-change and after-change hooks only check their
 * argument.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.viewholders;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.SearchAdapter;
import com.jalrifen.formessenger.messages.views.MessengerEditText;

public final class NewContactViewHolder extends RecyclerView.ViewHolder {
	public final MessengerEditText editText;

	public NewContactViewHolder(View itemView, SearchAdapter.OnSearchActionListener listener) {
		super(itemView);
		Intrinsics.checkParameterIsNotNull(itemView, "itemView");
		Intrinsics.checkParameterIsNotNull(listener, "listener");
		MessengerEditText view = (MessengerEditText) itemView.findViewById(R.id.edtTabNewContact);
		// If the layout lacks edtTabNewContact, construction fails at once with an exception.
		Intrinsics.checkExpressionValueIsNotNull(view, "itemView.edtTabNewContact");
		this.editText = view;
		this.editText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Intrinsics.checkParameterIsNotNull(s, "s");
			}

			public void beforeTextChanged(CharSequence s, int start, int before, int count) {
				Intrinsics.checkParameterIsNotNull(s, "s");
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Intrinsics.checkParameterIsNotNull(s, "s");
				// TextWatcher also fires for programmatic setText, not only typing, so the
				// listener sees every intermediate text.
				listener.onSearchTextChanged(s);
			}
		});
		// When this fires is decided inside MessengerEditText's setOnListenerKeycode; here it only
		// forwards to the listener.
		this.editText.setOnListenerKeycode(new MessengerEditText.DeleteListener() {
			@Override
			public final void onDelete() {
				listener.onBackPressed2();
			}
		});
	}
}
