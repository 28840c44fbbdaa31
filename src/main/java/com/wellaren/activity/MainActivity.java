/*
 * Launch screen: tints the action bar with the theme's colour, puts the forum account fragment for
 * the settings' forum module into the content view on first creation, and passes sign-in and
 * sign-up results back to that fragment after rebuilding the options menu.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the forum hub for the forum module of the app's settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));
        // Only on first creation; after a recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            Fragment hub = new ForumAccountFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", appContext.forumModuleId);
            hub.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, hub).commit();
        }
    }

    /**
     * The hub starts sign-in (3) and sign-up (7) from this activity; their results reload it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 || requestCode == 7) {
            refreshMenu();
            // The fragment receives code 111, not the original 3 or 7, with the result code and
            // data unchanged.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }

    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }
}
