// Stand-in for Realm's android-adapters io.realm.RealmRecyclerViewAdapter (not served by a
// registry): a RecyclerView adapter over a Realm collection; with autoUpdate it redraws after each
// commit while it is attached to a RecyclerView.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final boolean hasAutoUpdates;
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> listener;
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        // Every change redraws the whole list here, while the library's adapter turns the change
        // set into item-range notifications.
        this.listener = autoUpdate ? (results, changes) -> notifyDataSetChanged() : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).addChangeListener(listener);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).removeChangeListener(listener);
        }
    }

    @Override
    public int getItemCount() {
        return adapterData != null ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return adapterData != null ? adapterData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (adapterData instanceof RealmResults) {
                ((RealmResults<T>) adapterData).removeChangeListener(listener);
            }
            if (data instanceof RealmResults) {
                ((RealmResults<T>) data).addChangeListener(listener);
            }
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }
}
