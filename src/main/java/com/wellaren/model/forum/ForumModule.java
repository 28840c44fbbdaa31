package com.wellaren.model.forum;

/**
 * A forum of the app's settings file: where it is, what the app offers for it, and what has been
 * loaded from it.
 */
public class ForumModule {
    public long id;
    public String title;
    public String url;
    public boolean guestSearch;
    public boolean messages;
    public boolean conversations;
    public boolean restricted;
    public ForumConfig config;
    public ForumAccount account;

    public boolean isSignedIn() {
        return account != null;
    }

    public boolean isGuestSearchEnabled() {
        return guestSearch;
    }

    public boolean isMessageEnabled() {
        return messages;
    }

    public boolean isConversationEnabled() {
        return conversations;
    }

    public boolean isRestricted() {
        return restricted;
    }
}
