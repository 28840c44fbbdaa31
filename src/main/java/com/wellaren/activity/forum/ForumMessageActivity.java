package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's messages; its content belongs to the larger program.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
