package com.wellaren.model.forum;

/**
 * The forum's figures; each is null when the forum does not give it.
 */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
