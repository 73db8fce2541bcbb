// Small stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project from its callers: only the members the app calls.
package com.google.firebase.database;

/** A failed read or write; this stand-in never fails, so none is ever made. */
public class DatabaseError {
    private DatabaseError() {
    }
}
