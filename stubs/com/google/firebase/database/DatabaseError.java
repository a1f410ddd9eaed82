// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseError. The in-memory
// database never cancels a listener, so none is made; listeners only need the type.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException(message, null);
    }
}
