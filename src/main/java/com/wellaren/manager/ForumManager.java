/*
 * Client for the forums listed in the settings: the constructor builds the module list, and every
 * network method goes through request, which posts to the module's URL plus a path and parses the
 * forum's JSON answer into success, message and data. call turns a refusal into an IOException;
 * loadForum, signIn and loadProfile use it, and they share state, since loadForum picks the forum
 * that signIn posts to and signIn stores the session that every later request sends. signOut
 * always drops that session.
 */
package com.wellaren.manager;

import android.text.TextUtils;

import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.service.result.ServiceResult;
import com.wellaren.util.ErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Talks to the forums of the app's settings file. Each call goes to the forum over HTTP and blocks,
 * so it runs off the UI thread.
 */
public class ForumManager {
    /** The credentials of the last sign-in. */
    public String userName;
    public String password;
    private final List<ForumModule> modules = new ArrayList<ForumModule>();
    /** The forum that sign-in goes to: the one loaded last. */
    private ForumModule forum;
    /** The forum's session of the signed-in member; null while nobody is signed in. */
    private volatile String session;

    /**
     * Each entry must carry all seven keys with the right types, or getLong, getString or
     * getBoolean throws and the whole construction fails.
     */
    public ForumManager(JSONArray settings) throws JSONException {
        for (int i = 0; i < settings.length(); i++) {
            JSONObject json = settings.getJSONObject(i);
            ForumModule module = new ForumModule();
            module.id = json.getLong("id");
            module.title = json.getString("title");
            module.url = json.getString("url");
            module.guestSearch = json.getBoolean("guestSearch");
            module.messages = json.getBoolean("messages");
            module.conversations = json.getBoolean("conversations");
            module.restricted = json.getBoolean("restricted");
            modules.add(module);
        }
    }

    public ForumModule getModule(long id) {
        // A linear search that returns the first match, so with duplicate ids later entries are
        // never found; an unknown id gives null.
        for (ForumModule module : modules) {
            if (module.id == id) {
                return module;
            }
        }
        return null;
    }

    public void loadForum(long id) throws IOException, JSONException {
        ForumModule module = getModule(id);
        JSONObject json = call(module, "config", null);
        ForumConfig config = new ForumConfig();
        // Absent flags stay null rather than failing the load.
        config.signUpEnabled = json.optString("signUpEnabled", null);
        config.peopleEnabled = json.optString("peopleEnabled", null);
        module.config = config;
        // Set last, after the config request succeeded, so a failed load leaves the previous
        // sign-in target in place.
        forum = module;
    }

    public boolean isAuthenticated() {
        return session != null;
    }

    /**
     * Signs in to the forum loaded last; throws with the forum's message when it refuses.
     */
    public void signIn(String userName, String password) throws IOException, JSONException {
        // Blank credentials fail before any request is made.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            throw new IOException("No user name or password");
        }
        // URL-encoding keeps separators in the values out of the form: a user name a&b is sent as
        // a%26b.
        session = call(forum, "signin", "userName=" + URLEncoder.encode(userName, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8")).getString("session");
        // The credentials are recorded only once the forum has returned a session.
        this.userName = userName;
        this.password = password;
    }

    public void loadProfile(long id) throws IOException, JSONException {
        ForumModule module = getModule(id);
        JSONObject json = call(module, "profile", null);
        ForumAccount account = new ForumAccount();
        account.userId = json.getLong("userId");
        account.userName = json.getString("userName");
        account.avatarUrl = json.optString("avatarUrl", null);
        module.account = account;
    }

    public ServiceResult<ForumStatistics> getStatistics(long id) throws IOException, JSONException {
        ServiceResult<JSONObject> response = request(getModule(id), "statistics", null);
        ServiceResult<ForumStatistics> result = new ServiceResult<ForumStatistics>();
        // Unlike call, a refusal is returned rather than thrown, with the forum's message.
        result.success = response.success;
        result.message = response.message;
        if (response.data != null) {
            result.data = new ForumStatistics();
            result.data.totalThreads = figure(response.data, "totalThreads");
            result.data.totalPosts = figure(response.data, "totalPosts");
            result.data.totalMembers = figure(response.data, "totalMembers");
            result.data.activeMembers = figure(response.data, "activeMembers");
            result.data.totalOnline = figure(response.data, "totalOnline");
            result.data.guestOnline = figure(response.data, "guestOnline");
        }
        return result;
    }

    /**
     * Ends the session; returns whether the forum agreed. The session is dropped either way.
     */
    public boolean signOut(long id) {
        try {
            // An empty form, not null, makes this a POST with no body.
            return request(getModule(id), "signout", "").success;
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return false;
        } finally {
            // Runs on success, refusal and exception alike, so isAuthenticated is false
            // afterwards.
            session = null;
        }
    }

    private static Long figure(JSONObject json, String name) throws JSONException {
        // A figure the forum leaves out becomes null instead of 0: {"totalPosts": 12} gives
        // totalPosts 12 and totalThreads null.
        return json.has(name) ? Long.valueOf(json.getLong(name)) : null;
    }

    /**
     * The data of a request that the forum must agree to; throws with the forum's message otherwise.
     */
    private JSONObject call(ForumModule module, String path, String form) throws IOException, JSONException {
        ServiceResult<JSONObject> result = request(module, path, form);
        // A refusal becomes an IOException carrying the forum's message, which may be null.
        if (!result.success) {
            throw new IOException(result.message);
        }
        return result.data;
    }

    /**
     * Sends a request to the forum, a POST of the form when there is one, with the session, if any.
     */
    private ServiceResult<JSONObject> request(ForumModule module, String path, String form) throws IOException, JSONException {
        // The path is appended with no separator, so module.url has to end where the path begins,
        // for instance with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
        try {
            if (session != null) {
                connection.setRequestProperty("X-Forum-Session", session);
            }
            if (form != null) {
                // Turning on output makes HttpURLConnection send a POST instead of a GET.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Codes of 400 and above are read from the error stream, so the forum's JSON refusal
            // is still parsed.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            ServiceResult<JSONObject> result = new ServiceResult<JSONObject>();
            // Every answer needs a success flag; message and data are optional and stay null when
            // missing.
            result.success = json.getBoolean("success");
            result.message = json.optString("message", null);
            result.data = json.optJSONObject("data");
            return result;
        } finally {
            connection.disconnect();
        }
    }
}
