/*
 * Feeds a RecyclerView from the public contacts list. Each row inflates the vertical contact
 * layout into a ContactViewHolder, binds the ContactModel at its position, and passes a tap on the
 * whole row to the listener given at construction.
 */
package com.jalrifen.formessenger.messages.ui.conversations.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import com.hal.mnger.os.R;
import com.jalrifen.formessenger.messages.model.ContactModel;
import com.jalrifen.formessenger.messages.ui.conversations.adapter.holder.ContactViewHolder;

import java.util.ArrayList;

/**
 * Adapter that shows a list of contacts.
 */
public final class ContactsAdapter extends RecyclerView.Adapter {

    /**
     * Callers fill or change this list directly. The item count and each bind read it at call
     * time, so positions must stay within its current size.
     */
    public ArrayList<ContactModel> contacts = new ArrayList<>();

    /**
     * Holds only the most recently created holder, because each onCreateViewHolder call overwrites
     * it.
     */
    private ContactViewHolder contactViewHolder;

    OnContactClickListener onContactClickListener;

    public ContactsAdapter(OnContactClickListener onContactClickListener) {
        // A null listener fails here at construction instead of on the first click.
        Intrinsics.checkParameterIsNotNull(onContactClickListener, "onListenerItemContact");
        this.onContactClickListener = onContactClickListener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        // The cast holds because onCreateViewHolder only ever builds ContactViewHolder rows.
        ContactViewHolder contactHolder = (ContactViewHolder) holder;
        Object item = contacts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "arrContact[position]");
        final ContactModel contact = (ContactModel) item;
        contactHolder.bind(contact);
        // The listener is replaced on every bind, so a recycled row reports the contact it shows
        // now, not the one it first showed.
        contactHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onContactClickListener.onContactClicked(contact);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_vertical, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        contactViewHolder = new ContactViewHolder(view);
        return  contactViewHolder;
    }

    /**
     * Callback for a click on a contact item.
     */
    public interface OnContactClickListener {
        void onContactClicked(ContactModel contact);
    }

}
