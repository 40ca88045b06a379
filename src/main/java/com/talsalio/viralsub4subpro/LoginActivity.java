/*
 * Signs a user in with a Google account, exchanges that account's ID token for a Firebase
 * credential, then checks the database for the user's record. A tap on the button starts the
 * Google picker, and its result flows through onActivityResult to handleSignInResult and then
 * firebaseAuthWithGoogle, which ends in createViralUser or goToHome. The progress bar and the
 * button's enabled state are shared across these async callbacks. showProgress runs once the
 * picker returns, and each failure path calls hideProgress so the user can retry. A user already
 * signed in to Firebase skips this screen in onStart.
 */
package com.talsalio.viralsub4subpro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.ui.HomeActivity;
import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.talsalio.viralsub4subpro.utils.DatabasePaths;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Implements OnConnectionFailedListener because enableAutoManage in setupGoogleSignIn needs one,
 * and OnClickListener for the sign-in button.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    private FirebaseAuth firebaseAuth;
    private GoogleApiClient googleApiClient;
    private ProgressBar progressBar;
    private SignInButton signInButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setupToolbar();
        // bindViews runs before setupGoogleSignIn, and both look up the same button. progressBar
        // must be bound before any callback calls showProgress or hideProgress.
        bindViews();
        setupGoogleSignIn();
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    private void setupGoogleSignIn() {
        // The ID token requested here with the server client id is what firebaseAuthWithGoogle
        // later passes to GoogleAuthProvider, so dropping requestIdToken breaks the Firebase step.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.server_client_id)).requestEmail().build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and sends connection errors to onConnectionFailed.
        this.googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();
        this.signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        this.signInButton.setSize(SignInButton.SIZE_STANDARD);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        // firebaseAuth is assigned here in onCreate, which the framework runs before onStart reads
        // it.
        this.firebaseAuth = FirebaseAuth.getInstance();
    }

    private void bindViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.sign_in_progress);
        this.signInButton = (SignInButton) findViewById(R.id.sign_in_button);
    }

    private void startSignIn() {
        // The request code 124 must match the check in onActivityResult, or the result is ignored.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(this.googleApiClient), 124);
    }

    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second sign-in flow from starting while one is still
        // running.
        this.signInButton.setEnabled(false);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
        this.signInButton.setEnabled(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 124 is the request code used for the Google sign-in intent
        if (requestCode == 124) {
            // Progress shows for every result from the picker, including a cancelled one, and
            // handleSignInResult hides it again when the result is not a success.
            showProgress();
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("LoginActivity", "firebaseAuthWithGoogle:" + acct.getId());
        // The null second argument means only the ID token is passed, with no access token. The
        // activity-bound listener is dropped when the activity stops.
        this.firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(acct.getIdToken(), null)).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("LoginActivity", "signInWithCredential:success");
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        Log.d("LoginActivity", "user!=null");
                        // A single read of the user's node decides between a new user, who gets a
                        // record, and a returning one, who goes straight home.
                        FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(user.getUid())).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // An absent snapshot and one that does not map to a ViralUser both
                                // lead to createViralUser.
                                if (dataSnapshot == null) {
                                    Log.d("LoginActivity", "its a new users");
                                    createViralUser();
                                } else if (dataSnapshot.getValue(ViralUser.class) == null) {
                                    Log.d("LoginActivity", "viralUser==null therefore its a new users");
                                    createViralUser();
                                } else {
                                    Log.d("LoginActivity", "its an old user");
                                    goToHome();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                hideProgress();
                                Toast.makeText(LoginActivity.this, "Database Error! Retry", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Returns here so that hideProgress below is not called, because the
                        // database callbacks now own the progress state.
                        return;
                    }
                    hideProgress();
                    Toast.makeText(LoginActivity.this, "Login Error! Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                hideProgress();
                Toast.makeText(LoginActivity.this, "Authentication task unsuccessfull! Retry", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void createViralUser() {
        FirebaseUser fUser = this.firebaseAuth.getCurrentUser();
        if (fUser == null) {
            hideProgress();
            Toast.makeText(this, "Login Error! Retry", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only new users get the topic subscription and the two preferences set to true, since
        // returning users never reach this method.
        FirebaseMessaging.getInstance().subscribeToTopic("group");
        AppUtils.getPrefs(this).edit().putBoolean("group", true).apply();
        AppUtils.getPrefs(this).edit().putBoolean("private", true).apply();
        AppUtils.getPrefs(this).edit().putString("user_name", fUser.getDisplayName()).apply();
        ViralUser viralUser = new ViralUser();
        viralUser.setUserName(fUser.getDisplayName());
        viralUser.setUserId(fUser.getUid());
        viralUser.setEmail(fUser.getEmail());
        viralUser.setLastActiveOn(System.currentTimeMillis());
        viralUser.setTokenId(FirebaseInstanceId.getInstance().getToken());
        // setValue replaces whatever is at the user's path with this object. Success goes home,
        // while failure restores the button so the user can retry.
        FirebaseDatabase.getInstance().getReference().child(DatabasePaths.getViralUserPath(fUser.getUid())).setValue(viralUser).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // A failed write is reported by the failure listener below, which keeps this screen.
                if (task.isSuccessful()) {
                    Log.d("LoginActivity", "Viral user inserted to firebase viralUser node....");
                    goToHome();
                }
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();
                Toast.makeText(LoginActivity.this, "Login Failed! Retry", Toast.LENGTH_SHORT).show();
                Log.d("LoginActivity", "failed to upload viralUser to Firebase");
            }
        });
    }

    private void goToHome() {
        // Hides only the progress bar. finish removes this screen so that Back does not return to
        // login.
        this.progressBar.setVisibility(View.GONE);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                startSignIn();
                return;
            default:
                return;
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("LoginActivity", "handleSignInResult:" + result.isSuccess() + " ");
        if (result.isSuccess()) {
            firebaseAuthWithGoogle(result.getSignInAccount());
            return;
        }
        hideProgress();
        Toast.makeText(this, "sign in failed ! Try Again ", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A Firebase user is already signed in, so the login screen is skipped.
        if (this.firebaseAuth.getCurrentUser() != null) {
            goToHome();
        }
    }
}
