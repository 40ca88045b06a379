// Stand-in for Firebase Auth: the result type of a sign-in task.
package com.google.firebase.auth;

public interface AuthResult {
}
