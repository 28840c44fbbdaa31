package com.wellaren.model.forum;

/**
 * The signed-in member's profile.
 */
public class ForumAccount {
    public long userId;
    public String userName;
    public String avatarUrl;
}
