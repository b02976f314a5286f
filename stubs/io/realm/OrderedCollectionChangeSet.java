// Stand-in for Realm Java's io.realm.OrderedCollectionChangeSet (the code uses it only as a type).
package io.realm;

/**
 * Empty here, while Realm's exposes the deleted, inserted and changed ranges.
 */
public interface OrderedCollectionChangeSet {
}
