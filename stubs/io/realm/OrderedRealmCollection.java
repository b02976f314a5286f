// Stand-in for Realm Java's io.realm.OrderedRealmCollection.
package io.realm;

import java.util.List;

/**
 * Realm's adds first(), last(), sort() and delete methods.
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
