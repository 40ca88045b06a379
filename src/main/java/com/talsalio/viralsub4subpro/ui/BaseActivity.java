/*
 * Template for screens: onCreate sets the subclass layout and installs the toolbar as the action
 * bar with the subclass title. It then calls initViews, setupViews, onSetupComplete and
 * onContentReady in that fixed order, so a subclass can look up views in initViews and use them in
 * setupViews.
 */
package com.talsalio.viralsub4subpro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.talsalio.viralsub4subpro.R;

public abstract class BaseActivity extends AppCompatActivity {
    protected abstract int getLayoutId();
    protected abstract String getToolbarTitle();
    protected boolean shouldShowHomeAsUp(){
        return false;
    }
    /**
     * Needs a view with id toolbar in the layout set by onCreate; the title and up arrow are
     * applied only when setSupportActionBar yields a non-null action bar.
     */
    private void setupToolbar(String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(title);
            if (shouldShowHomeAsUp()){
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }

    }
    protected void initViews(){}

    protected void setupViews(){}
    protected void onSetupComplete(){}
    protected void onContentReady(){}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setupToolbar(getToolbarTitle());
        initViews();
        setupViews();
        onSetupComplete();
        onContentReady();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home and is turned into a back press; the item is
        // still passed on to the superclass afterwards.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
