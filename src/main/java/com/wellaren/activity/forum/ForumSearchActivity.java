package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Search results of the forum; its content belongs to the larger program.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
