// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database, not served).
package com.google.firebase.database;

/** Why a read was cancelled. */
public class DatabaseError {
    private final String message;
    private final Throwable cause;

    DatabaseError(String message, Throwable cause) {
        this.message = message;
        this.cause = cause;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message, cause);
    }
}
