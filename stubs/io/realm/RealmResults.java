// Stand-in for Realm Java's io.realm.RealmResults: the live result of a query. It runs its query
// again whenever the store has changed, iterates over a snapshot (so objects may be changed or
// deleted while iterating), and after each commit calls its listeners on the looper of the thread
// that made it.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    /**
     * One empty change set serves every call, while Realm reports each commit's changed ranges.
     */
    private static final OrderedCollectionChangeSet CHANGES = new OrderedCollectionChangeSet() {
    };
    final Realm realm;
    private final RealmQuery<E> query;
    private final Looper looper = Looper.myLooper();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private List<E> rows;
    private long version;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
        this.realm = query.realm;
    }

    private synchronized List<E> rows() {
        // Inserts and deletes raise the version at once, so rows change even on another thread's
        // uncommitted write, which Realm hides until the commit.
        long current = realm.store.version;
        if (rows == null || version != current) {
            version = current;
            rows = query.run();
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(rows()).iterator();
    }

    /** Live results are told apart by identity, not by their current rows. */
    @Override
    public boolean equals(Object other) {
        return other == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        List<E> deleted = new ArrayList<>(rows());
        for (E object : deleted) {
            ((RealmObject) object).deleteFromRealm();
        }
        return !deleted.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        addListener(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        removeListener(listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        removeListener(listener);
    }

    private void addListener(Object listener) {
        if (listener == null) {
            throw new IllegalArgumentException("No listener given");
        }
        listeners.add(listener);
        if (!realm.isClosed() && !realm.store.observed.contains(this)) {
            realm.store.observed.add(this);
        }
    }

    private void removeListener(Object listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.observed.remove(this);
        }
    }

    @SuppressWarnings("unchecked")
    void notifyListeners() {
        // Listeners run after every commit, while Realm calls them only when this collection
        // changed.
        Runnable call = () -> {
            if (realm.isClosed()) {
                return;
            }
            for (Object listener : listeners) {
                if (listener instanceof RealmChangeListener) {
                    ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
                } else {
                    ((OrderedRealmCollectionChangeListener<RealmResults<E>>) listener).onChange(this, CHANGES);
                }
            }
        };
        if (looper == null || looper == Looper.myLooper()) {
            call.run();
        } else {
            new Handler(looper).post(call);
        }
    }
}
