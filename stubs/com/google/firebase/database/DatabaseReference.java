// Stand-in for Firebase Realtime Database's reference (not served): a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * A reference is only a path into this process's in-memory tree, and each write completes at once
 * instead of syncing with a server.
 */
public class DatabaseReference {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static int pushCounter;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) pushCounter++; else { lastPushTime = now; pushCounter = 0; }
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 8; i++) key.insert(0, PUSH_CHARS.charAt((int) ((now >> (6 * i)) & 63)));
        // Only four counter characters follow the timestamp, giving 12-character keys; Firebase
        // adds twelve random characters, making 20.
        for (int i = 0; i < 4; i++) key.append(PUSH_CHARS.charAt((pushCounter >> (6 * (3 - i))) & 63));
        return child(key.toString());
    }

    public String getKey() {
        int slash = path.lastIndexOf('/');
        return path.isEmpty() ? null : path.substring(slash + 1);
    }

    public Task<Void> setValue(Object value) {
        database.set(path, toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.set(path, null);
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    /** Plain values stay; maps and lists become child nodes; other objects are written through their getters, less those marked @Exclude. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) return value instanceof Double || value instanceof Float ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) put(node, String.valueOf(entry.getKey()), entry.getValue());
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : new ArrayList<>((Collection<?>) value)) put(node, String.valueOf(i++), item);
        } else {
            // Only public getters are read, whereas Firebase also writes public fields.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                        || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(Exclude.class)) continue;
                try {
                    put(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), method.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Could not serialize " + name + ": " + e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) node.put(key, tree);
    }
}
