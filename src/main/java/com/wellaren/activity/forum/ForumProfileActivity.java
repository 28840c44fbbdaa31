package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A member's profile; its content belongs to the larger program.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
