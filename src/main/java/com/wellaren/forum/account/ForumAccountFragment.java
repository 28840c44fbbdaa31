/*
 * Shows a forum module's account screen as two card lists: an account card and a browse card,
 * whose entries depend on the module's sign-in state and configuration. In onActivityCreated,
 * LoadCardsTask runs ensureAccountLoaded in the background to load the forum configuration, sign
 * in with stored credentials and load the profile; its onPostExecute then builds fresh
 * ForumAccountCard and ForumBrowseCard objects and fades out the progress bar. The handler each
 * item registers opens the matching forum activity with the module id, and signing out clears the
 * account and credentials, then runs SignOutTask, which reloads the cards. Every inner class reads
 * the fragment's appContext, moduleId and forumModule, so onCreate and onActivityCreated must run
 * before any card or task uses them. A search box in the options menu sends submitted queries to
 * the forum search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.AsyncTaskBase;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.documentaries.movies.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * The application-wide context, cast in onCreate; it supplies the theme, forum manager and
     * credential store to every inner class and is the context used to start activities.
     */
    protected ApplicationContext appContext;
    /**
     * Stays null until onCreateOptionsMenu finds the search item; onQueryTextSubmit collapses it
     * after a query is sent.
     */
    protected MenuItem searchMenuItem = null;
    /**
     * Read from the "ARG_MODULE_ID" argument in onActivityCreated and put into every intent this
     * fragment starts, so each launched screen works on the same module.
     */
    protected long moduleId;
    /**
     * Looked up once by module id; both cards and both tasks read its config, account and feature
     * flags, and the sign-out handler sets its account to null.
     */
    private ForumModule forumModule;
    /**
     * Only assigned when the search item is made visible.
     */
    private SearchView searchView;
    /**
     * The most recent card-loading task; onOptionsItemSelected checks its status so a refresh does
     * not start a second load while one is still running.
     */
    private LoadCardsTask loadTask;
    /**
     * Found in the activity's view hierarchy and hidden until the first load finishes; the account
     * and browse cards are then set or replaced on these views after every load.
     */
    private CardViewNative accountCard;
    private CardViewNative browseCard;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment would not receive onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
        // The cast requires the application object to be an ApplicationContext; any other
        // application class throws ClassCastException here.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view;
        // Only the exact string "DARK" selects the dark layout; any other theme value falls
        // through to the light one.
        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
            view = inflater.inflate(R.layout.forum_account_dark, null);
        else
            view = inflater.inflate(R.layout.forum_account_light, null);

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getLong returns 0 when "ARG_MODULE_ID" was never put into the arguments, so a
        // caller that omits it ends up asking the manager for module 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // forumModule is assigned here, not in onCreate, so it stays null until the activity has
        // been created.
        forumModule = appContext.forumManager.getModule(moduleId);

        accountCard = getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden so no stale or half-built list shows; LoadCardsTask.onPostExecute
        // makes them visible again.
        accountCard.setVisibility(View.GONE);

        browseCard = getActivity().findViewById(R.id.card_forum);
        browseCard.setVisibility(View.GONE);

        // The first load starts as soon as the views exist; later loads come from refresh, an
        // activity result or sign-out.
        loadTask = new LoadCardsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        // default menuitem
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchMenuItem = menu.findItem(R.id.menu_search);

            // Initialize search 
            if (!forumModule.isGuestSearchEnabled() && !forumModule.isSignedIn() || !(getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                // The action view must be a support SearchView; another view type makes the cast
                // throw, which the outer catch logs.
                searchView = (SearchView) searchMenuItem.getActionView();
                try {
                    // The search box starts collapsed to its icon until the user taps it.
                    searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));

                    // getSystemService can return null, so searchable info is only attached when a
                    // SearchManager is available; the query and close listeners are set either
                    // way.
                    SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (searchManager != null) {
                        SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                        searchView.setSearchableInfo(info);
                    }
                    // Query submits and closes come back to this fragment's onQueryTextSubmit and
                    // onClose.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
                } catch (Exception ex) {
                    // A failure while setting up the search view is logged and does not stop the
                    // icon tinting below.
                    ErrorLogger.log(ex);
                }
                // White icons are used when ColorUtils reports white as the contrast colour for
                // the theme's action bar background; any other contrast colour gives black icons.
                if (ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                    refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                    searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            }
        } catch (Exception ex) {
            // Anything thrown above, such as forumModule still being null or an unparsable colour
            // string, is logged and leaves the menu as inflated.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item is handled here; every item, refresh included, is still passed on
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only reload when no load is running
                if (loadTask == null || loadTask.status == AsyncTaskBase.Status.FINISHED) {
                    // A new task object is made for each load instead of re-executing the finished
                    // one.
                    loadTask = new LoadCardsTask();
                    loadTask.execute();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 reloads the cards; every other result is just forwarded to the
        // superclass.
        if (requestCode == 111) {
            loadTask = new LoadCardsTask();
            loadTask.execute();
        }
    }

    /**
     * Loads the module's forum data and account off the main flow: onPreExecute shows the progress
     * bar, doInBackground runs ensureAccountLoaded, and onPostExecute rebuilds both cards from the
     * module state and fades the progress bar out.
     */
    private final class LoadCardsTask extends AsyncTaskBase {
        @Override
        protected final Object doInBackground() {
            // The Boolean from ensureAccountLoaded is returned boxed as the task result.
            return ensureAccountLoaded();
        }

        @Override
        protected final void onCancelled() {
        }

        /**
         * Brings the module to a loaded, signed-in state in a fixed order: configuration first,
         * then sign-in, then profile; each step is skipped when its result is already present.
         * Returns true when every needed step completed, false when any step threw.
         */
        private Boolean ensureAccountLoaded() {
            boolean success = false;
            try {
                // Load forum
                if (forumModule.config == null) {
                    // loadForum runs only while the module has no config, so a refresh after a
                    // successful load does not fetch it again.
                    appContext.forumManager.loadForum(moduleId);
                }
                // Sign in
                if (forumModule.account == null) {
                    // Sign in with the stored credentials
                    if (!appContext.forumManager.isAuthenticated()) {
                        // Credentials come from the store keyed by this module; after sign-out
                        // they were set to null there.
                        String userName = appContext.credentialStore.getUserName(forumModule);
                        String password = appContext.credentialStore.getPassword(forumModule);
                        appContext.forumManager.signIn(userName, password);
                    }
                    // Load profile
                    appContext.forumManager.loadProfile(moduleId);
                }
                // Reached only when no step threw.
                success = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // A failure in any step stops the rest; steps that finished before it stay done,
                // so the next load resumes from the first missing piece.
                success = false;
            }
            return success;
        }

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null if the view is not yet created or is already gone; the
                // resulting exception is caught and logged instead of stopping the task.
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The fragment may have been detached while the background work ran; without this
            // check getString and getActivity below would fail.
            if (ForumAccountFragment.this.isAdded()) {
                //Create a account card
                final ForumAccountCard accountCardItem = new ForumAccountCard(appContext);
                accountCardItem.w();
                // The first load attaches the card with setCard; later loads pass the new card to
                // the view's a(...) method instead.
                if (accountCard.getCard() == null) {
                    accountCard.setCard(accountCardItem);
                } else {
                    accountCard.a(accountCardItem);
                }
                accountCard.setVisibility(View.VISIBLE);

                //Create a browse card
                final ForumBrowseCard browseCardItem = new ForumBrowseCard(appContext);
                browseCardItem.w();
                if (browseCard.getCard() == null) {
                    browseCard.setCard(browseCardItem);
                } else {
                    browseCard.a(browseCardItem);
                }
                browseCard.setVisibility(View.VISIBLE);

                try {
                    // getView() is checked again because the view can be destroyed while the
                    // fragment is still added.
                    if (getView() != null) {
                        final ProgressBar progressBar = getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        // A view animation does not change the bar's visibility, so without this
                        // listener it would show again when the fade ends.
                        fadeOut.setAnimationListener(new ProgressFadeListener(progressBar));
                        progressBar.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out animation ends; the start and repeat
     * callbacks do nothing.
     */
    final class ProgressFadeListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressFadeListener(ProgressBar progressBar) {
            super();
            this.progressBar = progressBar;
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            // GONE also frees the space the bar took in the layout.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {

        }

        @Override
        public final void onAnimationStart(Animation animation) {

        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets the SearchView run its default close behaviour of clearing and
        // collapsing the field.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        // Opens the forum search screen for this module with the submitted text under
        // "ARG_SEARCH_QUERY".
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);
        // Collapsing the item closes the search box once the query has been handed off.
        searchMenuItem.collapseActionView();
        // Returning true marks the submit as handled, so the SearchView does not launch its own
        // search intent from the searchable info.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves typing to the SearchView's default handling.
        return false;
    }

    /**
     * The account card: its header shows the signed-in user's name and avatar or a generic title,
     * and its items offer sign-in and sign-up when signed out, and messages, conversations,
     * profile and sign-out when signed in.
     */
    public final class ForumAccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumAccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // Add Header to card
            ForumAccountHeader header = new ForumAccountHeader(v);
            // The user's name is shown only when signed in with a non-empty user name; otherwise
            // the generic account string is used and imageUrl stays null, so the header falls back
            // to the default avatar.
            if (forumModule.isSignedIn() && !TextUtils.isEmpty(forumModule.account.userName)) {
                // ForumAccountHeader.a later writes the value in A into the header's title view.
                header.A = forumModule.account.userName;
                header.imageUrl = forumModule.account.avatarUrl;
            } else {
                header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // A new list is built on each call, so the items always follow the module's current
            // sign-in state and config.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            // For example, signed out with config.signUpEnabled "1" gives SIGNIN and SIGNUP;
            // signed in with messages enabled and conversations disabled gives MESSAGE, PROFILE
            // and SIGNOUT.
            if (!forumModule.isSignedIn()) {
                final ForumAccountItem signInItem = new ForumAccountItem(this);
                signInItem.label = getString(R.string.sign_in);
                signInItem.type = "SIGNIN";
                signInItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signInItem);
            }
            // Sign-up needs a loaded config whose signUpEnabled flag is exactly the string "1"; a
            // null config, a null flag or any other value leaves the item out.
            if (!forumModule.isSignedIn() && forumModule.config != null && forumModule.config.signUpEnabled != null
                    && forumModule.config.signUpEnabled.equals("1")) {
                final ForumAccountItem signUpItem = new ForumAccountItem(this);
                signUpItem.label = getString(R.string.sign_up);
                signUpItem.type = "SIGNUP";
                signUpItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signUpItem);
            }
            if (forumModule.isSignedIn() && forumModule.isMessageEnabled()) {
                final ForumAccountItem messageItem = new ForumAccountItem(this);
                messageItem.label = getString(R.string.messages);
                messageItem.type = "MESSAGE";
                messageItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(messageItem);
            }
            if (forumModule.isSignedIn() && forumModule.isConversationEnabled()) {
                final ForumAccountItem conversationItem = new ForumAccountItem(this);
                conversationItem.label = getString(R.string.conversations);
                conversationItem.type = "CONVERSATION";
                conversationItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversationItem);
            }
            // Profile and sign-out both appear only while signed in, after any message or
            // conversation items.
            if (forumModule.isSignedIn()) {
                final ForumAccountItem profileItem = new ForumAccountItem(this);
                profileItem.label = getString(R.string.profile);
                profileItem.type = "PROFILE";
                profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profileItem);
            }
            if (forumModule.isSignedIn()) {
                final ForumAccountItem signoutItem = new ForumAccountItem(this);
                signoutItem.label = getString(R.string.sign_out);
                signoutItem.type = "SIGNOUT";
                signoutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signoutItem);
            }
            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
            // Fills one item's row from its fields; the row view must contain row_label, row_value
            // and icon, which both item layouts returned by d() are expected to provide.
            TextView labelView = view.findViewById(R.id.row_label);
            TextView valueView = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);
            final ForumAccountItem item = (ForumAccountItem) listObject;
            labelView.setText(item.label);
            // No item here sets value, so the value view gets null text unless a caller fills the
            // field.
            valueView.setText(item.value);
            icon.setImageResource(item.iconRes);
            // Every icon gets the same translucent tint, alpha 200 of 255, about 78 percent
            // opaque, whatever drawable is set.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // The item layout follows the same "DARK" check as the fragment layout, so rows match
            // the screen's theme.
            int innerLayout = 0;
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                innerLayout = R.layout.forum_account_cardwithlist_item_dark;
            else
                innerLayout = R.layout.forum_account_cardwithlist_item_light;
            return innerLayout;
        }

        /**
         * Header of the account card; its view shows either the avatar loaded from imageUrl or a
         * theme-matched default avatar, with the title in the theme's title colour.
         */
        public final class ForumAccountHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumAccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        try {
                            // A null or empty imageUrl uses the bundled default avatar for the
                            // current theme; any other value is parsed as a URI and loaded by
                            // Fresco.
                            if (TextUtils.isEmpty(imageUrl)) {
                                if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
                                    // Passing the old controller lets Fresco reuse it when the
                                    // header view is bound again.
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build()).setTapToRetryEnabled(false).setOldController(ico.getController()).build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build()).setTapToRetryEnabled(false).setOldController(ico.getController()).build());
                                }
                            } else {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(ico.getController()).build());
                            }
                        } catch (Exception ex) {
                            // A failure while building the image request is logged and the title
                            // is still filled in below.
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // Shows whatever was put into A when the header was created in
                        // ForumAccountCard.a.
                        title.setText(A);
                        // The title colour follows the same "DARK" check as the layouts.
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One entry of the account card; label, value and iconRes fill the row, and type decides
         * which screen the registered handler opens.
         */
        public final class ForumAccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String type;

            public ForumAccountItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                // Each item registers its own handler; the handler acts on the type of the object
                // it receives.
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
                        final ForumAccountItem item = (ForumAccountItem) listObject;
                        if (item.type.equals("MESSAGE")) {
                            //Open message
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("CONVERSATION")) {
                            //Open conversation
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("SETTINGS")) {
                            //Open settings
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            //Open people
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("PROFILE")) {
                            // Signed-in state is checked again at tap time, since it can change
                            // after the card was built; the profile screen gets the account's user
                            // name and id.
                            if (forumModule.isSignedIn()) {
                                // Open profile
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumModule.account.userName);
                                intent.putExtra("ARG_USER_ID", forumModule.account.userId);
                                appContext.startActivity(intent);
                            }
                        } else if (item.type.equals("SIGNIN")) {
                            //Open signin
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-in is started for a result with request code 3 through the host
                            // activity rather than through this fragment.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (item.type.equals("SIGNUP")) {
                            //Open SignUp
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Sign-up is likewise started for a result through the host activity,
                            // with request code 7.
                            getActivity().startActivityForResult(intent, 7);
                        } else if (item.type.equals("SIGNOUT")) {
                            //Open signout
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog, int which) {
                                            // Clear credentials
                                            forumModule.account = null;
                                            appContext.credentialStore.setUserName(forumModule, null);
                                            appContext.credentialStore.setPassword(forumModule, null);
                                            // Sign out
                                            new SignOutTask().execute();
                                            // Refresh menu
                                            ((MainActivity) getActivity()).refreshMenu();
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * The browse card: a fixed "forum" header with a people entry when the module allows browsing
     * people and a statistics entry that is always present.
     */
    public final class ForumBrowseCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumBrowseCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // Add Header to card
            ForumBrowseHeader header = new ForumBrowseHeader(v);
            // Unlike the account card, the browse header has the same text in every state.
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
            // Rebuilt on each call, like the account card's list.
            items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
            // People needs a loaded config and an unrestricted module, plus either peopleEnabled
            // exactly "1" or a signed-in user; e.g. config present, unrestricted, peopleEnabled
            // "0" and signed out gives only the statistics entry.
            if (forumModule.config != null && !forumModule.isRestricted()
                    && (forumModule.config.peopleEnabled != null && forumModule.config.peopleEnabled.equals("1") || forumModule.isSignedIn())) {
                //People
                final ForumBrowseItem peopleItem = new ForumBrowseItem(this);
                peopleItem.label = getString(R.string.people);
                peopleItem.type = "PEOPLE";
                peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
                items.add(peopleItem);
            }
            //Statistics
            final ForumBrowseItem statisticsItem = new ForumBrowseItem(this);
            statisticsItem.label = getString(R.string.statistics);
            statisticsItem.type = "STATISTICS";
            statisticsItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);

            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject, View view) {
            // Binds a row the same way as the account card, with the same translucent tint on the
            // icon.
            TextView labelView = view.findViewById(R.id.row_label);
            TextView valueView = view.findViewById(R.id.row_value);
            ImageView icon = view.findViewById(R.id.icon);
            final ForumBrowseItem item = (ForumBrowseItem) listObject;
            labelView.setText(item.label);
            valueView.setText(item.value);
            icon.setImageResource(item.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return view;
        }

        @Override
        public final int d() {
            // Uses the same theme-based item layouts as the account card.
            int innerLayout = 0;
            if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                innerLayout = R.layout.forum_account_cardwithlist_item_dark;
            else
                innerLayout = R.layout.forum_account_cardwithlist_item_light;
            return innerLayout;
        }

        /**
         * Header of the browse card; unlike the account header it has no default avatar.
         */
        public final class ForumBrowseHeader extends it.gmariotti.cardslib.library.a.i {
            public String imageUrl;

            public ForumBrowseHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
                if (view != null) {
                    SimpleDraweeView ico = view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // With a null or empty imageUrl the icon view is hidden instead of showing
                        // a placeholder.
                        if (TextUtils.isEmpty(imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build()).setTapToRetryEnabled(false)
                                        .setOldController(ico.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // Shows the text set in ForumBrowseCard.a, coloured by the same "DARK"
                        // check as the other headers.
                        title.setText(A);
                        if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK"))
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        else
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }

        /**
         * One entry of the browse card; type selects between the statistics and people screens.
         */
        public final class ForumBrowseItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public int iconRes;
            public String type;

            public ForumBrowseItem(it.gmariotti.cardslib.library.a.b_2 parentCard) {
                super(parentCard);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 listObject) {
                        // Only "STATISTICS" and "PEOPLE" have actions; any other type does nothing
                        // when the handler runs.
                        final ForumBrowseItem item = (ForumBrowseItem) listObject;
                        if (item.type.equals("STATISTICS")) {
                            //Open statistics
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        } else if (item.type.equals("PEOPLE")) {
                            //Open people
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Represents an asynchronous task used to sign out 
     */
    private final class SignOutTask extends AsyncTaskBase {
        /**
         * Holds the value returned by the manager's signOut for this task.
         */
        private boolean signedOut;

        @Override
        protected final Object doInBackground() {
            // The manager's stored user name and password fields are cleared after signOut
            // returns, whatever its result.
            signedOut = appContext.forumManager.signOut(moduleId);
            appContext.forumManager.userName = null;
            appContext.forumManager.password = null;

            // No result is passed on; onPostExecute reloads regardless.
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                // Sign-out can finish after the fragment is detached; in that case nothing is
                // reloaded.
                if (!isAdded()) {
                    return;
                }
                // Reload the cards, so that they show their signed-out form
                loadTask = new LoadCardsTask();
                loadTask.execute();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
