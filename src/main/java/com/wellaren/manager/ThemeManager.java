/*
 * Copies the two colour strings of the settings' theme object into one Theme; a missing key throws
 * JSONException.
 */
package com.wellaren.manager;

import com.wellaren.model.Theme;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeManager {
    public final Theme theme = new Theme();

    public ThemeManager(JSONObject settings) throws JSONException {
        theme.PrimaryBgColor = settings.getString("PrimaryBgColor");
        theme.ActionBarBgColor = settings.getString("ActionBarBgColor");
    }
}
