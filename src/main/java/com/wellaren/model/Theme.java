package com.wellaren.model;

/**
 * The app's colours from its settings file: "DARK" or another PrimaryBgColor, and the action bar's
 * colour.
 */
public class Theme {
    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
