// Stand-in for the Firebase SDK class com.google.firebase.database.DatabaseException.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
