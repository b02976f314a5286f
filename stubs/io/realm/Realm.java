// Stand-in for Realm Java's io.realm.Realm: an instance opened on the default configuration's
// in-memory store. Objects are stored as copies; queries return the stored objects, so setters
// called inside a transaction write through. After each commit the store's live results call their
// listeners (on the looper of the thread that made them).
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

public class Realm {
    private static RealmConfiguration defaultConfiguration;
    final RealmConfiguration store;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    Realm(RealmConfiguration store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("No configuration given");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("The store is not set up yet: init(Context) comes first");
        }
        // Every call makes a new instance here, while Realm reuses one reference-counted instance
        // per thread.
        return new Realm(defaultConfiguration);
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> modelClass) {
        checkOpen();
        return new RealmQuery<>(this, modelClass);
    }

    public void beginTransaction() {
        checkOpen();
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("A write has already begun");
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Stored data changes only inside beginTransaction/commitTransaction");
        }
        store.version++;
        store.writeLock.unlock();
        for (RealmResults<?> results : store.observed) {
            results.notifyListeners();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException | Error e) {
            // Realm cancels the transaction and rolls back its writes, but this stub only releases
            // the lock, so the objects already added or changed stay.
            if (store.writeLock.isHeldByCurrentThread()) {
                store.writeLock.unlock();
            }
            throw e;
        }
    }

    /** Runs the transaction at once, on an instance of its own as Realm's worker thread would. */
    public void executeTransactionAsync(Transaction transaction) {
        Realm realm = new Realm(store);
        try {
            realm.executeTransaction(transaction);
        } finally {
            realm.close();
        }
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            copyToRealm(object);
        }
    }

    /** The models have no primary key, so every object is inserted. */
    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        insert(objects);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        store.checkInTransaction();
        if (object instanceof RealmObject && ((RealmObject) object).store == store) {
            return object;
        }
        try {
            // Fields are copied one level deep, so a referenced model or list is shared with the
            // original; Realm copies the whole graph of referenced objects.
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(copy, field.get(object));
                    }
                }
            }
            if (copy instanceof RealmObject) {
                ((RealmObject) copy).store = store;
            }
            store.add(copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot store " + object.getClass().getName(), e);
        }
    }

    public void close() {
        closed = true;
        for (RealmResults<?> results : store.observed) {
            if (results.realm == this) {
                store.observed.remove(results);
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This store instance is closed");
        }
    }
}
