/*
 * Holds the two text views of one contact row, a name and a comma. They are looked up once when
 * the holder is built, so binding code can reuse them.
 */
package com.jalrifen.formessenger.messages.ui.chats.contacts.adapter.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.jalrifen.formessenger.messages.R;
import com.jalrifen.formessenger.messages.views.MessengerTextView;

public final class ContactNameViewHolder extends RecyclerView.ViewHolder {
	public final MessengerTextView commaText;
    public final MessengerTextView nameText;

    public ContactNameViewHolder(View itemView) {
        super(itemView);
        Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        // Neither lookup is null-checked, so if the layout lacks either id the field is null.
        this.nameText = (MessengerTextView) itemView.findViewById(R.id.txt_name_contact);
        this.commaText = (MessengerTextView) itemView.findViewById(R.id.txt_comma);
    }
}
