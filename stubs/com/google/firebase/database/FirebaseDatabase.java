// Stand-in for Firebase Realtime Database (not served): one JSON tree in memory for this process, with
// child paths, push keys, setValue, removeValue and value listeners fired on the main thread on each change.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The whole tree is one in-memory map for this process, with no persistence or server, and
 * listeners get their snapshots through posts to the main looper.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final TreeMap<String, Object> root = new TreeMap<>();
    final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** The node at path, or null; a node is a TreeMap of children or a leaf value. */
    Object get(String path) {
        Object node = root;
        for (String key : keys(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<String> keys = keys(path);
        if (keys.isEmpty()) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
        } else {
            TreeMap<String, Object> node = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                Object child = node.get(key);
                if (!(child instanceof TreeMap)) {
                    child = new TreeMap<String, Object>();
                    node.put(key, child);
                }
                node = (TreeMap<String, Object>) child;
            }
            String last = keys.get(keys.size() - 1);
            if (value == null) node.remove(last); else node.put(last, value);
            prune(root);
        }
        for (Map.Entry<String, ValueEventListener> entry : new ArrayList<>(listeners)) {
            String at = entry.getKey();
            // A write fires any listener at, above or below its path even when the value stays the
            // same; Firebase raises no event for unchanged data.
            if (at.equals(path) || path.startsWith(at + "/") || at.startsWith(path + "/") || at.isEmpty() || path.isEmpty())
                fire(at, entry.getValue());
        }
    }

    void addListener(String path, ValueEventListener listener) {
        listeners.add(new java.util.AbstractMap.SimpleEntry<>(path, listener));
        fire(path, listener);
    }

    void removeListener(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    private void fire(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(path, copy(get(path)));
        main.post(() -> {
            for (Map.Entry<String, ValueEventListener> entry : listeners)
                if (entry.getValue() == listener) {
                    listener.onDataChange(snapshot);
                    return;
                }
        });
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> copy = new TreeMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet())
            copy.put(entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    @SuppressWarnings("unchecked")
    private static boolean prune(Map<String, Object> node) {
        node.values().removeIf(child -> child instanceof Map && prune((Map<String, Object>) child));
        return node.isEmpty();
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) if (!key.isEmpty()) keys.add(key);
        return keys;
    }

}
