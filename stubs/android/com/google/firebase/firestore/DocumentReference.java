// Stand-in for Cloud Firestore (not served): a document path in FirebaseFirestore's in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** Merges data into the document (SetOptions.merge() is the only option). Done on return. */
    public Task<Void> set(Map<String, Object> data, SetOptions options) {
        firestore.merge(path, data);
        return new Task<>();
    }
}
