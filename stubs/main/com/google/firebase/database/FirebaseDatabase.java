// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database, not served).
package com.google.firebase.database;

/**
 * The database is one JSON document, a file named by the system property
 * "firebase.database.document". Without it every read is cancelled, as when offline.
 */
public class FirebaseDatabase {
    public static final String DOCUMENT_PROPERTY = "firebase.database.document";

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(System.getProperty(DOCUMENT_PROPERTY), path);
    }
}
