// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database, not served).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

/**
 * A location in the database. Its value is read from the database document (see FirebaseDatabase)
 * when a listener is added, and delivered once on the main thread like the real client does.
 */
public class DatabaseReference {
    private final String documentPath;
    private final String path;

    DatabaseReference(String documentPath, String path) {
        this.documentPath = documentPath;
        this.path = path;
    }

    /**
     * For the root path this returns an empty string, where Firebase returns null.
     */
    public String getKey() {
        String[] segments = path.split("/");
        return segments[segments.length - 1];
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Runnable delivery;
        if (documentPath == null || documentPath.isEmpty()) {
            final DatabaseError error = new DatabaseError("No database document set (" + FirebaseDatabase.DOCUMENT_PROPERTY + ")", null);
            delivery = () -> listener.onCancelled(error);
        } else {
            DataSnapshot snapshot;
            // The document is read synchronously on the calling thread at each call, while
            // Firebase loads data off the main thread.
            try (Reader reader = new FileReader(new File(documentPath))) {
                snapshot = new DataSnapshot(getKey(), locate(new JsonParser().parse(reader)));
            } catch (Exception e) {
                final DatabaseError error = new DatabaseError("Cannot read " + documentPath, e);
                new Handler(Looper.getMainLooper()).post(() -> listener.onCancelled(error));
                return;
            }
            final DataSnapshot data = snapshot;
            delivery = () -> listener.onDataChange(data);
        }
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    private JsonElement locate(JsonElement root) {
        JsonElement node = root;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (node == null || !node.isJsonObject()) return null;
            node = ((JsonObject) node).get(segment);
        }
        return node;
    }
}
