/*
 * Holds two switches whose states are stored in shared preferences under group and private. Each
 * switch starts from its stored value, or false if unset, and every toggle writes the new value
 * back. The group switch also subscribes to or unsubscribes from the Firebase Cloud Messaging
 * topic group, while the private switch only stores its flag. The up arrow is enabled, and
 * BaseActivity turns it into a back press.
 */
package com.talsalio.viralsub4subpro.ui;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.talsalio.viralsub4subpro.R;
import com.talsalio.viralsub4subpro.utils.AppUtils;
import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsActivity extends BaseActivity  {

    private Switch groupSwitch, privateSwitch;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected String getToolbarTitle() {
        return "Settings";
    }

    @Override
    protected boolean shouldShowHomeAsUp() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        groupSwitch = (Switch)findViewById(R.id.switch_group);
        privateSwitch = (Switch)findViewById(R.id.switch_private);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The stored values are applied before the listeners are attached, so restoring state
        // causes no write and no topic change.
        groupSwitch.setChecked(AppUtils.getPrefs(this).getBoolean("group",false));
        privateSwitch.setChecked(AppUtils.getPrefs(this).getBoolean("private",false));

        groupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppUtils.getPrefs(SettingsActivity.this).edit()
                        .putBoolean("group", isChecked)
                        .apply();

                if (isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("group");
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("group");
                }
            }
        });

        privateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppUtils.getPrefs(SettingsActivity.this).edit()
                        .putBoolean("private", isChecked)
                        .apply();

            }
        });
    }
}
