// Stand-in for Cloud Firestore (not served): a field value that DocumentReference.set adds to the
// number already in the field instead of replacing it.
package com.google.firebase.firestore;

public final class FieldValue {

    final double increment;

    private FieldValue(double increment) {
        this.increment = increment;
    }

    public static FieldValue increment(double l) {
        return new FieldValue(l);
    }
}
