// Stand-in for Realm Java's io.realm.RealmObject: base class of the stored models.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object; null while it is unmanaged. */
    RealmConfiguration store;
    boolean removed;

    /** An unmanaged object is valid; a stored one until it is deleted. */
    public final boolean isValid() {
        return !removed;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Only a stored object can be deleted");
        }
        store.checkInTransaction();
        store.remove(this);
        removed = true;
    }
}
