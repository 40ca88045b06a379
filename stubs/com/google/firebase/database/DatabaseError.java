// Stand-in for Firebase's realtime database: a failed read. This stand-in has no security rules,
// so it never cancels a listener; the type is here for the listeners' onCancelled.
package com.google.firebase.database;

public class DatabaseError {
}
