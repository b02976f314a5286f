// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of the proxies Realm's
// annotation processor generates. The in-memory store uses the model classes themselves, so no
// class implements it here.
package io.realm.internal;

/**
 * Realm's interface also declares realmGet$proxyState(), which this stub leaves out.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
