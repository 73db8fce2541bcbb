// Small stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project from its callers: only the members the app calls.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A path in the tree of {@link FirebaseDatabase}. */
public class DatabaseReference {
    final FirebaseDatabase db;
    final List<String> path;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /** The reference at a path ("a" or "a/b") below this one. */
    public DatabaseReference child(String pathString) {
        // Keys containing '.', '#', '$', '[' or ']' are accepted here; Firebase throws
        // DatabaseException for them.
        return new DatabaseReference(db, append(path, pathString));
    }

    /** Replaces the value here: a String, number, Boolean, Map or object (stored as its fields). */
    public void setValue(Object value, CompletionListener listener) {
        db.write(this, Collections.singletonMap("", value), listener);
    }

    /** Sets each child path given as a key to its value, keeping the other children. */
    public void updateChildren(Map<String, Object> update) {
        db.write(this, update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(this, update, listener);
    }

    public void removeValue(CompletionListener listener) {
        db.write(this, Collections.singletonMap("", null), listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    static List<String> append(List<String> base, String pathString) {
        List<String> out = new ArrayList<>(base);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) out.add(key);
        }
        return out;
    }
}
