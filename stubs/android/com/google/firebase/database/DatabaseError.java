// Stand-in for the Firebase Realtime Database client (not served): the in-memory tree never fails
// or refuses a read, so no DatabaseError is ever made; the type exists for
// ValueEventListener.onCancelled.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {
    }
}
