// Stand-in for the Firebase Realtime Database client (not served): one process-wide in-memory
// tree of values addressed by slash paths. Written from the app's callers (LoginFragment,
// TaskSincVenda); there is no server behind it, so what a test writes here is what the app reads.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    // The root node: null (empty), a scalar, or a LinkedHashMap<String, Object> of child nodes.
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(segment);
        }
        return sb.toString();
    }

    /**
     * Replaces the node at path with value (null removes it) and tells every listener whose value
     * changed: those on the path, on its ancestors and on its descendants.
     */
    void write(String path, Object value) {
        Object stored = toStored(value);
        List<Registration> changed = new ArrayList<>();
        List<Object> newValues = new ArrayList<>();
        synchronized (this) {
            List<Registration> affected = new ArrayList<>();
            List<Object> oldValues = new ArrayList<>();
            for (Registration r : registrations) {
                if (related(r.path, path)) {
                    affected.add(r);
                    oldValues.add(copy(read(r.path)));
                }
            }
            root = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, stored);
            for (int i = 0; i < affected.size(); i++) {
                Object now = copy(read(affected.get(i).path));
                if (!Objects.equals(oldValues.get(i), now)) {
                    changed.add(affected.get(i));
                    newValues.add(now);
                }
            }
        }
        for (int i = 0; i < changed.size(); i++) {
            deliver(changed.get(i), newValues.get(i));
        }
    }

    /** Registers the listener and sends it the current value, as later changes are sent. */
    void listen(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        Object current;
        synchronized (this) {
            registrations.add(registration);
            current = copy(read(path));
        }
        deliver(registration, current);
    }

    /** Drops the listener's registration on path. */
    synchronized void unlisten(String path, ValueEventListener listener) {
        registrations.removeIf(r -> r.path.equals(path) && r.listener == listener);
    }

    // Listeners are called on the main thread, after the call that caused them has returned.
    private static void deliver(Registration registration, Object value) {
        DataSnapshot snapshot = new DataSnapshot(value);
        new Handler(Looper.getMainLooper()).post(() -> registration.listener.onDataChange(snapshot));
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    private Object read(String path) {
        Object node = root;
        if (path.isEmpty()) {
            return node;
        }
        for (String segment : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) {
            return value;
        }
        Map<String, Object> children = node instanceof Map
                ? (Map<String, Object>) node : new LinkedHashMap<>();
        Object child = put(children.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            children.remove(segments[index]);
        } else {
            children.put(segments[index], child);
        }
        // A node left with no children no longer exists.
        return children.isEmpty() ? null : children;
    }

    // Whole numbers are kept as Long and fractions as Double, so equal values compare equal.
    private static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    private static final class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
