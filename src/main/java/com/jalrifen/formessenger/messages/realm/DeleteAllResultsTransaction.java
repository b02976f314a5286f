/*
 * Realm transaction body that removes every object in the query result it was given. It is meant
 * to run through executeTransaction so the deletion happens inside a write transaction.
 */
package com.jalrifen.formessenger.messages.realm;

import io.realm.Realm;
import io.realm.RealmResults;

public class DeleteAllResultsTransaction implements Realm.Transaction {
    final RealmResults results;

    public DeleteAllResultsTransaction(RealmResults results) {
        this.results = results;
    }

    @Override // io.realm.Realm.Transaction
    public void execute(Realm realm) {
        this.results.deleteAllFromRealm();
    }
}
