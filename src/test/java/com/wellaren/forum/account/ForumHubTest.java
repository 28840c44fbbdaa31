/*
 * Tests the hub screen of module 1 by driving the app through Device (launch, tap, type, back) and
 * comparing Device.screen() text, the activity on top, its intent extras and the credential store.
 * Each test gets a new ForumServer from Device.startForum() in @Before and stops it in @After.
 * Module flags, theme colors and stored credentials are set before launch() so that the hub is
 * built from them. The tests that tap "Refresh" change that state afterwards and check how the
 * screen changes.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.documentaries.movies.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.device.Device;
import com.wellaren.model.forum.ForumModule;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ForumHubTest {
    /**
     * Every screen opened from the hub is expected to carry this module's id, 1, as its
     * ARG_MODULE_ID extra.
     */
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    private final ForumModule module = app.forumManager.getModule(1);
    private final Device device = new Device();
    private ForumServer forum;

    @Before
    public void startForum() throws Exception {
        forum = Device.startForum();
    }

    @After
    public void stopForum() {
        forum.stop();
    }

    /**
     * When credentials are stored before launch(), the hub opens signed in (see
     * signedInItemsOpenTheirScreens). When they are stored after launch(), they take effect only
     * on "Refresh".
     */
    private void storeCredentials(String userName, String password) {
        app.credentialStore.setUserName(module, userName);
        app.credentialStore.setPassword(module, password);
    }

    /**
     * Returns the toString of the account card's avatar controller. The tests look for a "uri=..."
     * part in it to tell which image was requested. device.top() must be the hub, so call this
     * only after launch().
     */
    private String avatarRequest() {
        return ((SimpleDraweeView) device.top().findViewById(R.id.card_account).findViewById(R.id.card_header_ico)).getController().toString();
    }

    @Test
    public void startsOnTheSignedOutHubOfTheSettingsModule() {
        Activity hub = device.launch();
        assertTrue(hub instanceof MainActivity);
        // The action bar's background is read from the private mBackground field by reflection.
        // The expected #263238 is the default dark bar color.
        assertEquals(Color.parseColor("#263238"), ((ColorDrawable) ReflectionHelpers.getField(hub.getWindow().getDecorView().findViewById(
                android.support.v7.appcompat.R.id.action_bar_container), "mBackground")).getColor());
        // Screen text shows the title between "==", then the menu line, then one line per card
        // row. Signed out, the account card offers Sign in and Sign up.
        assertEquals("== Documentaries ==\nmenu: Search | Refresh\nAccount\nSign in\nSign up\nForum\nStatistics\n", device.screen());
        assertEquals(View.GONE, hub.findViewById(R.id.progress).getVisibility());
        assertTrue(avatarRequest(), avatarRequest().contains("uri=res:/" + R.drawable.default_avatar_dark + ","));
        assertEquals(View.GONE, hub.findViewById(R.id.card_forum).findViewById(R.id.card_header_ico).getVisibility());

        device.tap("Sign up");
        assertTrue(device.top() instanceof ForumSignUpActivity);
        // Sign up is opened with request code 7, while Sign in uses 3 (see
        // signInScreenRefusesThenSignsInAndTheHubShowsTheMember).
        assertEquals(7, device.requestCode());
        assertEquals(1, device.top().getIntent().getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void showsSignedOutCardsWhenTheForumIsDown() throws Exception {
        // With the server stopped, the stored credentials don't sign anyone in, and the account
        // card loses its "Sign up" row compared with the screen in
        // startsOnTheSignedOutHubOfTheSettingsModule.
        forum.stop();
        storeCredentials("alice", "wildlife");
        // A LIGHT primary background switches the avatar to default_avatar_light and the card
        // titles to theme_light_title.
        app.themeManager.theme.PrimaryBgColor = "LIGHT";
        device.launch();
        assertEquals("== Documentaries ==\nmenu: Search | Refresh\nAccount\nSign in\nForum\nStatistics\n", device.screen());
        assertTrue(avatarRequest(), avatarRequest().contains("uri=res:/" + R.drawable.default_avatar_light + ","));
        assertEquals(app.getColor(R.color.theme_light_title), ((TextView) device.top().findViewById(R.id.card_header_title)).getCurrentTextColor());
        // Starts the server again so that stopForum stops a live one.
        forum = Device.startForum();
    }

    @Test
    public void signInScreenRefusesThenSignsInAndTheHubShowsTheMember() {
        device.launch();
        device.tap("Sign in");
        assertTrue(device.top() instanceof ForumSignInActivity);
        assertEquals(3, device.requestCode());
        // With both fields empty, the tap is refused locally with a toast.
        device.tap("Sign in");
        assertEquals("Fill in your user name and password", ShadowToast.getTextOfLatestToast());
        device.type("User name", "alice");
        device.type("Password", "nope");
        device.tap("Sign in");
        // This is the message the server sends with its 403 for a wrong password. The screen stays
        // on the sign-in activity.
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertTrue(device.top() instanceof ForumSignInActivity);
        device.type("Password", "wildlife");
        device.tap("Sign in");
        // A successful sign-in returns to the hub, which replaces the account rows with the
        // member's name and the member items. It also adds People to the forum card.
        assertEquals("== Documentaries ==\nmenu: Search | Refresh\nalice\nMessages\nConversations\nProfile\nSign out\nForum\nPeople\nStatistics\n",
                device.screen());
        assertEquals("alice", app.credentialStore.getUserName(module));
        assertEquals("wildlife", app.credentialStore.getPassword(module));
    }

    @Test
    public void signedInItemsOpenTheirScreens() {
        storeCredentials("alice", "wildlife");
        device.launch();
        // Once signed in, the avatar comes from the server's URL for the member instead of the
        // default drawable.
        assertTrue(avatarRequest(), avatarRequest().contains("uri=http://localhost:8780/avatars/alice.png,"));
        // Pairs each row label with the activity its tap must open. After each tap, back() returns
        // to the hub so the next label can be found.
        Object[][] screens = {{"Messages", ForumMessageActivity.class}, {"Conversations", ForumConversationActivity.class},
                {"Profile", ForumProfileActivity.class}, {"People", ForumPeopleActivity.class}, {"Statistics", ForumStatisticsActivity.class}};
        for (Object[] screen : screens) {
            device.tap((String) screen[0]);
            assertEquals(screen[1], device.top().getClass());
            assertEquals(1, device.top().getIntent().getLongExtra("ARG_MODULE_ID", 0));
            device.back();
        }
        // Profile opened from the hub also names the signed-in member: for alice, user name
        // "alice" and user id 1.
        device.tap("Profile");
        assertEquals("alice", device.top().getIntent().getStringExtra("ARG_USER_NAME"));
        assertEquals(1, device.top().getIntent().getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void moduleFlagsHideMessagesConversationsAndPeople() {
        // Compared with alice's screen, messages=false drops Messages, conversations=false drops
        // Conversations and restricted=true drops People. The avatar stays the default dark one.
        module.messages = false;
        module.conversations = false;
        module.restricted = true;
        storeCredentials("bob", "history");
        device.launch();
        assertEquals("== Documentaries ==\nmenu: Search | Refresh\nbob\nProfile\nSign out\nForum\nStatistics\n", device.screen());
        assertTrue(avatarRequest(), avatarRequest().contains("uri=res:/" + R.drawable.default_avatar_dark + ","));
    }

    @Test
    public void signOutAsksThenClearsTheAccountAndTheSession() throws Exception {
        // With guestSearch off, the menu loses Search once signed out. The last assert relies on
        // that.
        module.guestSearch = false;
        storeCredentials("alice", "wildlife");
        device.launch();
        device.tap("Sign out");
        // Answering "No" to the dialog keeps the session.
        device.tap("No");
        assertTrue(module.isSignedIn());
        device.tap("Sign out");
        assertEquals("Do you want to sign out?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        device.tap("Yes");
        assertFalse(module.isSignedIn());
        assertNull(app.credentialStore.getUserName(module));
        assertNull(app.credentialStore.getPassword(module));
        assertFalse(app.forumManager.isAuthenticated());
        assertNull(app.forumManager.userName);
        // Signing out also sets the module's cached online count back to 0.
        assertEquals(Long.valueOf(0), app.forumManager.getStatistics(1).data.totalOnline);
        assertEquals("menu: Refresh", device.screen().split("\n")[1]);
    }

    @Test
    public void menuRefreshesSearchesAndContrastsItsIcons() {
        // Signed out with guestSearch off, only Refresh is offered. Storing credentials and then
        // tapping Refresh signs in without a relaunch and brings Search back.
        module.guestSearch = false;
        device.launch();
        assertEquals("menu: Refresh", device.screen().split("\n")[1]);
        storeCredentials("alice", "wildlife");
        device.tap("Refresh");
        assertTrue(module.isSignedIn());
        assertEquals("menu: Search | Refresh", device.screen().split("\n")[1]);
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(device.menuItems().get(0).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(device.menuItems().get(1).getIcon()).getCreatedFromResId());
        // A light yellow action bar makes the icons black so they contrast with it. White icons go
        // with the default dark bar.
        app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(device.menuItems().get(1).getIcon()).getCreatedFromResId());

        // Typing into the field with hint "Search the forum" submits the query. The search screen
        // receives both the module id and the text.
        device.type("Search the forum", "whales");
        assertTrue(device.top() instanceof ForumSearchActivity);
        assertEquals(1, device.top().getIntent().getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("whales", device.top().getIntent().getStringExtra("ARG_SEARCH_QUERY"));
    }
}
