package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum account's settings; its content belongs to the larger program.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
