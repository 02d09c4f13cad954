// Stand-in for the Firebase Realtime Database client: the shared in-process data tree behind
// FirebaseDatabase. Values are kept as Firebase keeps them: Boolean, Long, Double, String, or a
// map of child keys (kept in key order); null removes a node. Listeners are told on the main
// thread whenever the value at their path changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final String path;
        final ValueEventListener listener;
        Object lastValue;
        boolean delivered;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    /**
     * Paths are only split and rejoined here; the Firebase client also throws a DatabaseException
     * for keys holding '.', '#', '$', '[' or ']', which this stub accepts.
     */
    static String normalize(String path) {
        if (path == null) return "";
        StringBuilder sb = new StringBuilder();
        for (String part : path.split("/")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(part);
        }
        return sb.toString();
    }

    static String[] parts(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    synchronized Object get(String path) {
        return copy(find(path));
    }

    private Object find(String path) {
        Object node = root;
        for (String key : parts(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(key);
        }
        return node;
    }

    /** Stores value (already converted) at path, pruning maps that become empty. */
    void set(String path, Object value) {
        List<Runnable> calls;
        synchronized (this) {
            root = put(root, parts(path), 0, convert(value));
            calls = changedCalls();
        }
        post(calls);
    }

    private static Object put(Object node, String[] keys, int index, Object value) {
        if (index == keys.length) return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(keys[index]), keys, index + 1, value);
        if (child == null) {
            map.remove(keys[index]);
        } else {
            map.put(keys[index], child);
        }
        return map.isEmpty() ? null : map;
    }

    void addListener(String path, ValueEventListener listener) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            Registration registration = new Registration(path, listener);
            registrations.add(registration);
            registration.lastValue = get(path);
            registration.delivered = true;
            calls.add(deliver(registration, registration.lastValue));
        }
        post(calls);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.path.equals(path)) {
                it.remove();
            }
        }
    }

    private List<Runnable> changedCalls() {
        List<Runnable> calls = new ArrayList<>();
        for (Registration registration : registrations) {
            Object value = get(registration.path);
            boolean same = value == null ? registration.lastValue == null : value.equals(registration.lastValue);
            if (!same || !registration.delivered) {
                registration.lastValue = value;
                registration.delivered = true;
                calls.add(deliver(registration, value));
            }
        }
        return calls;
    }

    private Runnable deliver(final Registration registration, final Object value) {
        final String[] keys = parts(registration.path);
        final String key = keys.length == 0 ? null : keys[keys.length - 1];
        return new Runnable() {
            @Override
            public void run() {
                registration.listener.onDataChange(new DataSnapshot(key, value));
            }
        };
    }

    /** Runs the listener calls on the main thread, after the current write has finished. */
    private static void post(List<Runnable> calls) {
        Looper main = Looper.getMainLooper();
        for (Runnable call : calls) {
            if (main == null) {
                call.run();
            } else {
                new Handler(main).post(call);
            }
        }
    }

    /** Deep copy of a stored value, maps as HashMap as the client hands them out. */
    static Object copy(Object node) {
        // A stored list always comes back here as a HashMap keyed "0", "1" and so on, unlike the
        // Firebase client, which hands out a List when the child keys look like array indexes.
        if (node instanceof Map) {
            HashMap<String, Object> out = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                out.put(entry.getKey(), copy(entry.getValue()));
            }
            return out;
        }
        return node;
    }

    /** Turns a value handed to setValue into the stored form. */
    static Object convert(Object value) {
        if (value == null || value instanceof Boolean || value instanceof String) return value;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum) value).name();
        TreeMap<String, Object> map = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Any key becomes a string through String.valueOf here, while the Firebase client
                // throws a DatabaseException for maps with keys that are not strings.
                putConverted(map, String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putConverted(map, String.valueOf(i++), item);
            }
        } else {
            beanToMap(value, map);
        }
        return map.isEmpty() ? null : map;
    }

    private static void putConverted(Map<String, Object> map, String key, Object value) {
        Object converted = convert(value);
        if (converted != null) map.put(key, converted);
    }

    /** An app object is stored by its public getters and public fields, as the client does. */
    private static void beanToMap(Object bean, Map<String, Object> map) {
        for (Method method : bean.getClass().getMethods()) {
            if (method.getParameterTypes().length != 0 || Modifier.isStatic(method.getModifiers())
                    || method.getDeclaringClass() == Object.class) continue;
            String name = method.getName();
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = name.substring(3);
            } else if (name.startsWith("is") && name.length() > 2
                    && (method.getReturnType() == boolean.class || method.getReturnType() == Boolean.class)) {
                property = name.substring(2);
            }
            if (property == null) continue;
            property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
            try {
                putConverted(map, property, method.invoke(bean));
            } catch (Exception e) {
                throw new DatabaseException("Failed to read " + name + " of " + bean.getClass().getName(), e);
            }
        }
        for (Field field : bean.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) continue;
            try {
                putConverted(map, field.getName(), field.get(bean));
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Failed to read field " + field.getName(), e);
            }
        }
    }

    /** Runs a transaction on path under the tree's lock and stores its result. */
    void transact(String path, Transaction.Handler handler) {
        MutableData data;
        Transaction.Result result;
        boolean committed;
        // doTransaction runs exactly once, on the caller's thread, and onComplete follows directly
        // on that same thread; the Firebase client may call doTransaction more than once and calls
        // onComplete on the main thread.
        synchronized (this) {
            data = new MutableData(get(path));
            result = handler.doTransaction(data);
            committed = result != null && result.isSuccess();
            if (committed) {
                set(path, result.getData().getValue());
            }
        }
        String[] keys = parts(path);
        handler.onComplete(null, committed,
                new DataSnapshot(keys.length == 0 ? null : keys[keys.length - 1], get(path)));
    }
}
