// Stand-in for Realm Java (io.realm): a query on the stored objects of one class (see Realm).
// Conditions name a field of the model class; an unknown field is an error, as in Realm.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean matches(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<Condition> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private Field field(String fieldName) {
        // Dotted link paths, which Realm accepts, are not resolved here and throw as unknown
        // fields.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' in class " + clazz.getSimpleName());
    }

    public RealmQuery<E> equalTo(String fieldName, final String value) {
        fields.add(field(fieldName));
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                return value == null ? fieldValue == null : value.equals(fieldValue);
            }
        });
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, final long value) {
        fields.add(field(fieldName));
        conditions.add(new Condition() {
            @Override
            public boolean matches(Object fieldValue) {
                // A non-numeric field just fails to match here, unlike Realm, which rejects the
                // type mismatch.
                return fieldValue instanceof Number && ((Number) fieldValue).longValue() < value;
            }
        });
        return this;
    }

    private boolean matches(E item) {
        try {
            for (int i = 0; i < conditions.size(); i++) {
                if (!conditions.get(i).matches(fields.get(i).get(item))) return false;
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public RealmResults<E> findAll() {
        // Results are a one-time copy, unlike Realm's live, auto-updating results.
        RealmResults<E> results = new RealmResults<>(realm);
        for (E item : realm.stored(clazz)) {
            if (matches(item)) results.add(item);
        }
        return results;
    }

    public E findFirst() {
        for (E item : realm.stored(clazz)) {
            if (matches(item)) return item;
        }
        return null;
    }
}
