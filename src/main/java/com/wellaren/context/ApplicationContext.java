/*
 * Application start: initialises Fresco, reads assets/settings.json into the theme, the forum
 * modules and the starting module id, then opens the credential store; screens reach these through
 * casts of getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ThemeManager;

import org.json.JSONObject;

import java.util.Scanner;

/**
 * The app: reads its settings file (assets/settings.json) and holds the managers that its screens
 * read.
 */
public class ApplicationContext extends Application {
    public ThemeManager themeManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    /** The forum module that the app opens on. */
    public long forumModuleId;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        try {
            // The \A delimiter makes the whole file one token, so next() returns its full text.
            JSONObject settings = new JSONObject(new Scanner(getAssets().open("settings.json"), "UTF-8").useDelimiter("\\A").next());
            themeManager = new ThemeManager(settings.getJSONObject("theme"));
            forumManager = new ForumManager(settings.getJSONArray("forumModules"));
            forumModuleId = settings.getLong("forumModuleId");
        } catch (Exception ex) {
            // Any missing key, bad JSON or unreadable file stops the app from starting.
            throw new IllegalStateException("The settings file can't be read", ex);
        }
        credentialStore = new CredentialStore(this);
    }
}
