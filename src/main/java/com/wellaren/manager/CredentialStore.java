/*
 * Keeps a user name and password per forum module in private SharedPreferences, keyed by the
 * module id, for example userName.5 and password.5 for module 5.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumModule;

/**
 * The user name and password that the app signs in with, per forum module, kept across starts.
 */
public class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumModule module) {
        // Null when nothing was ever stored for this module.
        return preferences.getString("userName." + module.id, null);
    }

    public String getPassword(ForumModule module) {
        return preferences.getString("password." + module.id, null);
    }

    public void setUserName(ForumModule module, String userName) {
        // apply() writes to disk in the background; the value reads back at once from memory.
        preferences.edit().putString("userName." + module.id, userName).apply();
    }

    public void setPassword(ForumModule module, String password) {
        preferences.edit().putString("password." + module.id, password).apply();
    }
}
