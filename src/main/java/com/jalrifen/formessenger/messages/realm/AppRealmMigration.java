/*
 * Realm schema migration hook that makes no schema changes. A request to move to a newer schema
 * version fails with an IllegalStateException naming both versions. A target version equal to or
 * older than the current one returns without touching the database.
 */
package com.jalrifen.formessenger.messages.realm;

import kotlin.jvm.internal.Intrinsics;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public final class AppRealmMigration implements RealmMigration {
    public static final Companion Companion = new Companion((byte) 0);

    @Override // io.realm.RealmMigration
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        try {
            Intrinsics.checkParameterIsNotNull(realm, "realm");
            // For example, oldVersion 1 and newVersion 2 throws "Migration missing from v1 to v2";
            // the catch rethrows it unchanged.
            if (oldVersion < newVersion) {
                throw new IllegalStateException("Migration missing from v" + oldVersion + " to v" + newVersion);
            }
        } catch (Throwable throwable) {
            throw throwable;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }
}
