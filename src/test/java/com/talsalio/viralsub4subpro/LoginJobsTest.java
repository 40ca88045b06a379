/*
 * Runs sign-in the way a user meets it: the manifest's launcher activity, a tap on the button
 * inside SignInButton, and an answer handed to the account picker through TestSupport's
 * answerPicker. Each test starts signed out. It checks what lands under viralUsers, the prefs and
 * messaging topic a new user gets, the toast and re-enabled button on each failure, and the move
 * to HomeActivity. One test swaps in RefusingDatabase so the record write fails.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.RefusingDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.talsalio.viralsub4subpro.modals.ViralUser;
import com.talsalio.viralsub4subpro.ui.HomeActivity;
import com.talsalio.viralsub4subpro.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Set by launch, which each test must call before tapSignIn or any check on the screen.
     */
    private LoginActivity login;

    @Before
    public void signedOut() {
        // Signing out first means the launcher sees no user; aSignedInUserGoesStraightHome signs
        // in again afterwards.
        FirebaseAuth.getInstance().signOut();
    }

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    private void launch() throws Exception {
        // The launch intent comes from the package manager, so the test follows the manifest, and
        // asSubclass fails the test at once if the launcher is not a LoginActivity.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        login = (LoginActivity) Robolectric.buildActivity(launcher.asSubclass(LoginActivity.class), launch).setup().get();
    }

    private void tapSignIn() throws Exception {
        // The user taps the button that SignInButton holds.
        ((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0).performClick();
    }

    @Test
    public void newUserSignsInAndGetsARecord() throws Exception {
        launch();
        tapSignIn();
        answerPicker(login, idToken("login-new", "Nina"));

        ViralUser stored = read("viralUsers/login-new").getValue(ViralUser.class);
        assertEquals("login-new", stored.getUserId());
        assertEquals("Nina", stored.getUserName());
        assertEquals("login-new@example.com", stored.getEmail());
        assertNotNull(stored.getTokenId());
        assertNotNull(stored.getLastActiveOn());
        // A new user gets both notification switches on, the name cached under user_name, and a
        // subscription to the group topic.
        assertTrue(AppUtils.getPrefs(login).getBoolean("group", false));
        assertTrue(AppUtils.getPrefs(login).getBoolean("private", false));
        assertEquals("Nina", AppUtils.getPrefs(login).getString("user_name", null));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("group"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Starting HomeActivity from the exact intent that login sent shows that this intent
        // carries a title, one that is non-empty and not the app name.
        HomeActivity shown = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        CharSequence title = shown.getSupportActionBar().getTitle();
        assertTrue(title.length() > 0);
        assertNotEquals(shown.getString(R.string.app_name), title.toString());
    }

    @Test
    public void returningUserGoesHomeWithoutRewritingTheRecord() throws Exception {
        ViralUser old = new ViralUser();
        old.setUserId("login-old");
        old.setUserName("Olga");
        old.setTokenId("old-token");
        write("viralUsers/login-old", old);
        launch();
        tapSignIn();
        // The picker now brings a new name, yet the record keeps its old name, token and null
        // lastActiveOn, so an existing record is not rewritten.
        answerPicker(login, idToken("login-old", "Olga Renamed"));

        ViralUser stored = read("viralUsers/login-old").getValue(ViralUser.class);
        assertEquals("Olga", stored.getUserName());
        assertEquals("old-token", stored.getTokenId());
        assertNull(stored.getLastActiveOn());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCancelledPickerOrARefusedTokenLetsTheUserRetry() throws Exception {
        launch();
        tapSignIn();
        // A null answer acts as a cancelled picker, while a malformed token passes the picker but
        // fails authentication, with its own toast.
        answerPicker(login, null);
        assertEquals("sign in failed ! Try Again ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.sign_in_progress).getVisibility());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());

        tapSignIn();
        answerPicker(login, "not-a-token");
        assertEquals("Authentication task unsuccessfull! Retry", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.sign_in_progress).getVisibility());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        // The failed token leaves nobody signed in and the screen open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aRefusedRecordWriteKeepsTheUserOnLoginToRetry() throws Exception {
        // swap returns the shared instance, and the finally block puts it back even when a step
        // throws, so later tests do not keep a refusing database.
        FirebaseDatabase shared = RefusingDatabase.swap(new RefusingDatabase());
        try {
            launch();
            tapSignIn();
            answerPicker(login, idToken("login-refused", "Rita"));
        } finally {
            RefusingDatabase.swap(shared);
        }
        assertEquals("Login Failed! Retry", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSignedInUserGoesStraightHome() throws Exception {
        signIn("login-already", "Al");
        launch();
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
