// Stand-in for Cloud Firestore (not served): one process-wide in-memory store of documents, each a
// map of fields, keyed by its slash path ("collection/doc/collection/doc"). Written from
// TaskSincVenda, which only merges totals into documents; there is no server behind it.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Merges data into the document at path, creating it when absent: a FieldValue.increment adds to
     * the number the field holds (or starts from 0), any other value replaces the field.
     */
    synchronized void merge(String path, Map<String, Object> data) {
        mergeInto(documents.computeIfAbsent(path, p -> new LinkedHashMap<>()), data);
    }

    private static void mergeInto(Map<String, Object> target, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object value = e.getValue();
            Object current = target.get(e.getKey());
            if (value instanceof FieldValue) {
                double base = current instanceof Number ? ((Number) current).doubleValue() : 0;
                target.put(e.getKey(), base + ((FieldValue) value).increment);
            } else {
                target.put(e.getKey(), value);
            }
        }
    }
}
