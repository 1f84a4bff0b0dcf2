// Stand-in for Cloud Firestore (not served): the option of DocumentReference.set. Merging is the
// only one the app uses, so it is the only one there is.
package com.google.firebase.firestore;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
