package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's conversations; its content belongs to the larger program.
 */
public class ForumConversationActivity extends AppCompatActivity {
}
