// Stand-in for Realm Java's io.realm.RealmModel (Realm's native core does not load on a desktop JVM).
package io.realm;

/** Marks a class whose objects the store keeps. */
public interface RealmModel {
}
