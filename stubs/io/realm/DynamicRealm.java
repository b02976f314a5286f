// Stand-in for Realm Java's io.realm.DynamicRealm (handed to a migration; the code uses it only as a type).
package io.realm;

/**
 * Empty here, while Realm's DynamicRealm offers the schema and dynamic objects.
 */
public class DynamicRealm {
}
