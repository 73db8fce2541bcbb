// Small stand-in for Firebase Realtime Database (com.google.firebase.database), written for this
// project from its callers: only the members the app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One tree of values (objects of String keys; leaves String, Long, Double, Boolean) kept in a
 * JSON file: the system property {@code firebase.file}, or else a temp file made once per JVM.
 * The file is read when getInstance() first sees that path (a run seeds the tree by pointing the
 * property at a file) and written after each change. Value listeners are told on the main thread,
 * once when added and again whenever the value at their path changes; completion listeners are
 * called on the main thread after the write, with a null error.
 */
public class FirebaseDatabase {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static FirebaseDatabase instance;
    private static File tempFile;

    private final File file;
    private JsonObject root = new JsonObject();
    private final List<Registration> registrations = new ArrayList<>();

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;
        JsonElement last;

        Registration(List<String> path, ValueEventListener listener, JsonElement last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }

    private FirebaseDatabase(File file) {
        this.file = file;
        if (file.length() > 0) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                JsonElement seed = normalize(JsonParser.parseReader(in));
                if (seed != null && seed.isJsonObject()) root = seed.getAsJsonObject();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The database of the file named by {@code firebase.file}; a new one when that changed. */
    public static synchronized FirebaseDatabase getInstance() {
        String path = System.getProperty("firebase.file");
        File file;
        if (path != null && !path.isEmpty()) {
            file = new File(path).getAbsoluteFile();
        } else {
            if (tempFile == null) {
                try {
                    tempFile = File.createTempFile("firebase-db", ".json");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                tempFile.deleteOnExit();
            }
            file = tempFile;
        }
        if (instance == null || !instance.file.equals(file)) instance = new FirebaseDatabase(file);
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /** Writes each value (null removes) at its path under {@code at}, then saves and notifies. */
    void write(DatabaseReference at, Map<String, ?> values, DatabaseReference.CompletionListener done) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, ?> e : values.entrySet()) {
                // Objects are turned into JSON by Gson, which stores every non-transient field
                // under its field name; Firebase maps public getters and fields, and honours
                // @PropertyName and @Exclude.
                put(DatabaseReference.append(at.path, e.getKey()), normalize(GSON.toJsonTree(e.getValue())));
            }
            prune(root);
            // If the save fails, UncheckedIOException is thrown to the caller; Firebase reports a
            // failed write to the completion listener as a DatabaseError.
            save();
            for (Registration r : registrations) {
                JsonElement now = get(r.path);
                if (!Objects.equals(now, r.last)) {
                    r.last = now;
                    events.add(deliver(r, now));
                }
            }
        }
        for (Runnable event : events) post(event);
        if (done != null) post(() -> done.onComplete(null, at));
    }

    synchronized void listen(DatabaseReference at, ValueEventListener listener, boolean keep) {
        Registration r = new Registration(at.path, listener, get(at.path));
        if (keep) registrations.add(r);
        post(keep ? deliver(r, r.last) : () -> listener.onDataChange(snapshot(r.path, r.last)));
    }

    synchronized void unlisten(DatabaseReference at, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && r.path.equals(at.path));
    }

    private Runnable deliver(Registration r, JsonElement value) {
        return () -> {
            synchronized (this) {
                if (!registrations.contains(r)) return;
            }
            r.listener.onDataChange(snapshot(r.path, value));
        };
    }

    private static DataSnapshot snapshot(List<String> path, JsonElement value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A copy of the element at path, or null (also for the empty root). */
    private JsonElement get(List<String> path) {
        JsonElement node = root;
        for (String key : path) {
            node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
        }
        if (node == null || node.isJsonObject() && node.getAsJsonObject().size() == 0) return null;
        return node.deepCopy();
    }

    private void put(List<String> path, JsonElement value) {
        if (path.isEmpty()) {
            root = value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
            return;
        }
        JsonObject node = root;
        for (String key : path.subList(0, path.size() - 1)) {
            JsonElement next = node.get(key);
            if (next == null || !next.isJsonObject()) {
                next = new JsonObject();
                node.add(key, next);
            }
            node = next.getAsJsonObject();
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last);
        else node.add(last, value);
    }

    /** Drops emptied objects, as the database keeps no empty node. True when o is empty. */
    private static boolean prune(JsonObject o) {
        for (String key : new ArrayList<>(o.keySet())) {
            JsonElement child = o.get(key);
            if (child.isJsonObject() && prune(child.getAsJsonObject())) o.remove(key);
        }
        return o.size() == 0;
    }

    private void save() {
        try {
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            try (Writer out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                GSON.toJson(root, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The stored form: nulls dropped, arrays as objects keyed "0", "1", … */
    private static JsonElement normalize(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) return e;
        JsonObject out = new JsonObject();
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = normalize(a.get(i));
                if (v != null) out.add(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = normalize(m.getValue());
                if (v != null) out.add(m.getKey(), v);
            }
        }
        return out;
    }

    /** A stored element as plain values: whole numbers as Long, others as Double; objects as maps. */
    static Object plain(JsonElement e) {
        if (e == null) return null;
        if (e.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) map.put(m.getKey(), plain(m.getValue()));
            return map;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.longValueExact();
        } catch (ArithmeticException notWhole) {
            return n.doubleValue();
        }
    }

    /** The database's key order: keys that are 32-bit integers first, by value; then the rest. */
    static final Comparator<String> KEY_ORDER = Comparator
            .comparing((String k) -> asInt(k) == null)
            .thenComparing(k -> asInt(k) == null ? 0 : asInt(k))
            .thenComparing(k -> k);

    private static Integer asInt(String key) {
        if (!key.matches("-?\\d{1,10}")) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }
}
