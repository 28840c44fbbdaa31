/*
 * Opens ForumStatisticsActivity for module 1 directly from an intent, without the hub, against a
 * ForumServer started before each test and stopped after. The tests check the order of the figure
 * rows, a toast on tapping a row, and how Refresh behaves after a sign-in or a server restart.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.documentaries.movies.R;

import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.device.Device;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private final Intent intent = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
    private ForumServer forum;

    @Before
    public void startForum() throws Exception {
        forum = Device.startForum();
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    @Test
    public void showsTheFiguresCountedFromTheForumInOrder() throws Exception {
        assertEquals(View.GONE, device.start(intent).findViewById(R.id.card_header_ico).getVisibility());
        // The server counts a request that has no session as a guest and records the caller's
        // address before it answers. So the page's own statistics request shows "Guests online 1"
        // and "Users online 0".
        assertEquals("== Statistics ==\nmenu: Refresh\nStatistics\nThreads  2\nPosts  4\nMembers  3\nActive members  2\n"
                + "Users online  0\nGuests online  1\n", device.screen());
        device.tap("Posts");
        assertEquals("4", ShadowToast.getTextOfLatestToast());

        // Signing in moves this address from the guests to a session, so after Refresh the online
        // counts flip to 1 and 0.
        app.forumManager.signIn("bob", "history");
        device.tap("Refresh");
        assertEquals("Users online  1\nGuests online  0\n", device.screen().split("Active members  2\n")[1]);
    }

    @Test
    public void showsTheEmptyViewAndTheForumsMessageWhenItFails() throws Exception {
        forum.stop();
        device.start(intent);
        assertEquals("== Statistics ==\nmenu: Refresh\nNo statistics\n", device.screen());

        // After a restart the new server has no sessions. The session the app still sends is
        // refused with "Your session has ended, please sign in again", which shows as a toast over
        // the empty view.
        forum = Device.startForum();
        device.tap("Refresh");
        app.forumManager.signIn("bob", "history");
        forum.stop();
        forum = Device.startForum();
        device.tap("Refresh");
        assertEquals("== Statistics ==\nmenu: Refresh\nNo statistics\ntoast: Your session has ended, please sign in again\n", device.screen());
    }
}
