package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's members; its content belongs to the larger program.
 */
public class ForumPeopleActivity extends AppCompatActivity {
}
