// Small stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project from its callers: only the members the app calls.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
