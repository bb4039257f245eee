// Stand-in for Firebase Realtime Database: the exception of a failed read or of a value it cannot convert.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
