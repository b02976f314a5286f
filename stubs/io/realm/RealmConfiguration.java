// Stand-in for Realm Java's io.realm.RealmConfiguration. Each configuration is one in-memory store
// (where Realm would name a file): the stored objects per model class, the write lock that one
// transaction at a time holds, and the live results whose listeners hear each commit.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class RealmConfiguration {
    /**
     * These are only kept here, while Realm runs the migration on a higher schema version and
     * compacts at launch.
     */
    final long schemaVersion;
    final RealmMigration migration;
    final boolean compactOnLaunch;
    private final Map<Class<?>, List<RealmModel>> tables = new HashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    /**
     * Each configuration is its own store here, so two configurations never share data, as two for
     * one Realm file would.
     */
    final List<RealmResults<?>> observed = new CopyOnWriteArrayList<>();
    /** Raised by every insert, delete and commit, so results know to run their query again. */
    volatile long version;

    RealmConfiguration(Builder builder) {
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        compactOnLaunch = builder.compactOnLaunch;
    }

    synchronized void add(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
        }
        table.add(object);
        version++;
    }

    synchronized void remove(RealmModel object) {
        List<RealmModel> table = tables.get(object.getClass());
        if (table != null) {
            table.removeIf(stored -> stored == object);
        }
        version++;
    }

    synchronized List<RealmModel> snapshot(Class<?> modelClass) {
        List<RealmModel> table = tables.get(modelClass);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("A stored object changes only inside a write");
        }
    }

    public static class Builder {
        private long schemaVersion;
        private RealmMigration migration;
        private boolean compactOnLaunch;

        public Builder compactOnLaunch() {
            compactOnLaunch = true;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
