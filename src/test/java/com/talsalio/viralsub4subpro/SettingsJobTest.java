/*
 * Opens SettingsActivity with the private pref preset, checks that each switch shows its stored
 * pref and that a tap writes it back, the group switch also subscribing or unsubscribing the group
 * topic.
 */
package com.talsalio.viralsub4subpro;

import static com.talsalio.viralsub4subpro.TestSupport.*;
import static org.junit.Assert.*;

import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talsalio.viralsub4subpro.ui.SettingsActivity;
import com.talsalio.viralsub4subpro.utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    @Test
    public void switchesShowAndStoreThePrefsAndTheGroupOneTheTopic() {
        AppUtils.getPrefs(context()).edit().putBoolean("private", true).apply();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch group = settings.findViewById(R.id.switch_group);
        Switch priv = settings.findViewById(R.id.switch_private);
        // No group pref was stored, so this switch starts off.
        assertFalse(group.isChecked());
        assertTrue(priv.isChecked());

        group.performClick();
        // Each getBoolean default is the opposite of the expected value, so an unwritten key fails
        // the assert instead of passing by default.
        assertTrue(AppUtils.getPrefs(context()).getBoolean("group", false));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("group"));
        group.performClick();
        assertFalse(AppUtils.getPrefs(context()).getBoolean("group", true));
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("group"));

        priv.performClick();
        assertFalse(AppUtils.getPrefs(context()).getBoolean("private", true));
    }
}
