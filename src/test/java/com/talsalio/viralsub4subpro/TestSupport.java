package com.talsalio.viralsub4subpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Plays the host's part for the job tests: Google's picker, the network, and reads of the data. */
public final class TestSupport {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs only tasks already due; delayed posts need idleFor().
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A Google ID token (a JWT) whose claims name this user. */
    public static String idToken(String uid, String name) {
        String claims = "{\"sub\":\"" + uid + "\",\"name\":\"" + name + "\",\"email\":\"" + uid + "@example.com\"}";
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "e30." + Base64.encodeToString(claims.getBytes(), flags) + ".sig";
    }

    /** Signs in to the auth stand-in as this user, as a past sign-in would have left it. */
    public static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(uid, name), null));
    }

    /** Google's account picker answering the activity's sign-in request with this token. */
    public static void answerPicker(Activity activity, String idToken) throws Exception {
        // If the activity started nothing for a result, the lookup gives null and this line
        // throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        // Status 12501: the user cancelled the picker.
        data.putExtra("googleSignInStatus", new Status(idToken == null ? 12501 : 0));
        if (idToken != null) {
            data.putExtra("googleSignInAccount", GoogleSignInAccount.zaa("{\"id\":\"42\",\"tokenId\":\"" + idToken
                    + "\",\"email\":\"a@b.c\",\"displayName\":\"Ann\",\"expirationTime\":9999999999,"
                    + "\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"));
        }
        // A null token answers RESULT_CANCELED with no account, a token RESULT_OK with one; idle()
        // lets the activity's follow-up work run.
        shadowOf(activity).receiveResult(request, idToken == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle();
    }

    /** Types the text into a chat screen's input and taps send. */
    public static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_msg)).setText(text);
        chat.findViewById(R.id.im_send_msg).performClick();
        idle();
    }

    public static void goOffline() {
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    public static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
        idle();
    }

    /** The data at a path, read once. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return result[0];
    }
}
