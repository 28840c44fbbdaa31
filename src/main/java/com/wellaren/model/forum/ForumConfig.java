package com.wellaren.model.forum;

/**
 * The forum's own flags, "1" when on.
 */
public class ForumConfig {
    public String signUpEnabled;
    public String peopleEnabled;
}
