// Small stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project from its callers: only the members the app calls.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;

/** The value at one path, as it was when the event was sent. */
public class DataSnapshot {
    private final String key;
    private final JsonElement data;

    DataSnapshot(String key, JsonElement data) {
        this.key = key;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public DataSnapshot child(String path) {
        List<String> keys = DatabaseReference.append(new ArrayList<>(), path);
        JsonElement node = data;
        for (String k : keys) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(k) : null;
        }
        return new DataSnapshot(keys.isEmpty() ? key : keys.get(keys.size() - 1), node);
    }

    /** The children in the database's key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data != null && data.isJsonObject()) {
            List<String> keys = new ArrayList<>(data.getAsJsonObject().keySet());
            keys.sort(FirebaseDatabase.KEY_ORDER);
            for (String k : keys) children.add(new DataSnapshot(k, data.getAsJsonObject().get(k)));
        }
        return children;
    }

    /** The last key of the path; null at the root. */
    public String getKey() {
        return key;
    }

    /** String, Long (whole numbers), Double, Boolean, a Map of these, or null. */
    public Object getValue() {
        // An object whose keys look like array indexes comes back here as a Map; Firebase returns
        // a List.
        return FirebaseDatabase.plain(data);
    }
}
