// Stand-in for the Firebase Realtime Database client (not served): the callback a DatabaseReference
// calls on the main thread with the value at its path.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    /** Never called by this in-memory stand-in: nothing can deny it a read. */
    void onCancelled(DatabaseError error);
}
