package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * Sign-up to the forum; its content belongs to the larger program.
 */
public class ForumSignUpActivity extends AppCompatActivity {
}
