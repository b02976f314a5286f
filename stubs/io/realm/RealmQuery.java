// Stand-in for Realm Java's io.realm.RealmQuery: filters and sorts the stored objects of one model
// class by their fields. Conditions are joined by AND; or() starts a new group, and a stored object
// matches when every condition of one group holds.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    final Realm realm;
    private final Class<E> modelClass;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> modelClass) {
        this.realm = realm;
        this.modelClass = modelClass;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(object -> {
            Object stored = value(object, fieldName);
            return value == null ? stored == null : stored instanceof Number && ((Number) stored).longValue() == value;
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(object -> java.util.Objects.equals(value(object, fieldName), value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(object -> {
            Object stored = value(object, fieldName);
            if (!(stored instanceof String) || value == null) {
                return false;
            }
            if (casing == Case.INSENSITIVE) {
                return ((String) stored).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
            }
            return ((String) stored).contains(value);
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        field(fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The highest value of a number field among the matching objects, null when none match. */
    public Number max(String fieldName) {
        field(fieldName);
        Number max = null;
        for (E object : run()) {
            Number value = (Number) value(object, fieldName);
            if (value != null && (max == null || Double.compare(value.doubleValue(), max.doubleValue()) > 0)) {
                max = value;
            }
        }
        // Integer fields come back as Long, as in Realm, but a float field stays a Float here,
        // where Realm gives a Double.
        if (max instanceof Integer || max instanceof Short || max instanceof Byte) {
            return max.longValue();
        }
        return max;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = new ArrayList<>();
        for (RealmModel object : realm.store.snapshot(modelClass)) {
            for (List<Predicate<Object>> group : groups) {
                if (group.stream().allMatch(condition -> condition.test(object))) {
                    rows.add((E) object);
                    break;
                }
            }
        }
        if (sortField != null) {
            Comparator<E> order = Comparator.comparing(object -> (Comparable<Object>) value(object, sortField),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows.sort(sortOrder == Sort.DESCENDING ? order.reversed() : order);
        }
        return rows;
    }

    private Field field(String fieldName) {
        for (Class<?> c = modelClass; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + modelClass.getSimpleName());
    }

    private Object value(Object object, String fieldName) {
        try {
            return field(fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
