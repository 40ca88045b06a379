// Stand-in for Firebase Auth: signs in with a Google ID token, read locally, with no sign-in
// server behind it.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The token is a JWT: its claims give the user. One that can't be read fails the task. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            // Claims are read unverified and the user set at once; Firebase verifies the token on
            // its servers and finishes the task later.
            String claims = new String(Base64.decode(credential.idToken.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            JSONObject json = new JSONObject(claims);
            currentUser = new FirebaseUser(json.getString("sub"), json.optString("name", null), json.optString("email", null));
            return Tasks.forResult((AuthResult) new AuthResult() {
            });
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public void signOut() {
        currentUser = null;
    }
}
