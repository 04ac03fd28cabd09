/*
 * Shared base for the app's screens. onCreate may open the intro tutorial and registers the
 * activity as a preference listener, which onDestroy removes. setContentView wires the toolbar.
 * onPostCreate, which runs once the subclass has set its layout, builds the drawer and
 * swipe-to-refresh from views found by id, skipping each one the layout lacks. Drawer entries live
 * in drawerItems, rebuilt whenever the chosen-account preference changes; a click maps the entry's
 * id back to an intent. Subclasses pick their drawer entry, refresh behaviour and scroll check by
 * overriding hooks.
 */
package com.taldarex.seene.android.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;
import com.taldarex.seene.android.accounts.AccountConstants;
import com.taldarex.seene.android.accounts.AccountUtils;
import com.taldarex.seene.android.core.R;
import com.taldarex.seene.android.events.CurrentUserChangedEvent;
import com.taldarex.seene.android.events.EventQueue;
import com.taldarex.seene.android.persistence.UserStore;
import com.taldarex.seene.android.ui.activity.UserActivitiesActivity;
import com.taldarex.seene.android.ui.scene.SceneCaptureActivity;
import com.taldarex.seene.android.ui.scene.TimelineScenesActivity;
import com.taldarex.seene.android.ui.tutorial.IntroTutorialActivity;
import com.taldarex.seene.android.ui.user.UserAccountViewActivity;
import com.taldarex.seene.android.ui.user.UserHomeActivity;
import com.taldarex.seene.android.ui.util.DialogFragmentActivity;
import com.taldarex.seene.android.ui.util.OnRefreshingStateListener;
import com.taldarex.seene.android.ui.widget.MultiSwipeRefreshLayout;
import com.taldarex.seene.android.util.LUtils;
import com.taldarex.seene.android.util.PreferenceUtils;
import com.taldarex.seene.api.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Base of the app's screens: the toolbar as action bar, the navigation drawer of the top-level
 * screens, swipe-to-refresh, and the reaction to a change of the active account. The first screen
 * started on a fresh install shows the intro walkthrough once.
 */
public abstract class SeeneActivity extends DialogFragmentActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        MultiSwipeRefreshLayout.CanChildScrollUpCallback, OnRefreshingStateListener {

    /**
     * Drawer items. Subclasses return the item of their own screen from getSelfNavDrawerItem.
     */
    protected static final int NAVDRAWER_ITEM_INVALID = -1;
    /**
     * These ids are stored in drawerItems and compared; they are never used as list positions, so
     * gaps such as 4, 7 and 8 do no harm.
     */
    protected static final int NAVDRAWER_ITEM_PROFILE = 0;
    protected static final int NAVDRAWER_ITEM_LOGIN = 1;
    protected static final int NAVDRAWER_ITEM_TIMELINE = 2;
    protected static final int NAVDRAWER_ITEM_HOME = 3;
    protected static final int NAVDRAWER_ITEM_CAPTURE = 5;
    protected static final int NAVDRAWER_ITEM_IMPORT = 6;
    protected static final int NAVDRAWER_ITEM_ACTIVITIES = 9;
    protected static final int NAVDRAWER_ITEM_SETTINGS = 10;

    /**
     * Injected, and read only when the profile entry is clicked.
     */
    @Inject
    UserStore userStore;

    private Toolbar actionBarToolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ListView drawerList;
    /**
     * Kept parallel to the adapter: row i of the ListView shows the title of drawerItems.get(i),
     * which is how a click is mapped back to an item id.
     */
    private final List<Integer> drawerItems = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    private LUtils lUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The walkthrough is shown on the first start only; it is marked done before it opens, so
        // leaving it early does not bring it back.
        if (savedInstanceState == null && !PreferenceUtils.isWalkthroughDone(this)) {
            PreferenceUtils.markWalkthroughDone(this);
            startActivity(IntroTutorialActivity.createIntent());
        }

        // Paired with the unregister in onDestroy, so the listener is registered only while the
        // activity exists.
        PreferenceUtils.registerOnSharedPreferenceChangeListener(this, this);
        lUtils = LUtils.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        PreferenceUtils.unregisterOnSharedPreferenceChangeListener(this, this);
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so the subclass's setContentView has already put the drawer and
        // refresh views in place for the lookups below.
        setupNavDrawer();
        setupSwipeRefresh();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Finds and installs the toolbar as soon as a layout is set, so subclasses can use the
        // action bar for the rest of onCreate.
        getActionBarToolbar();
    }

    public LUtils getLUtils() {
        return lUtils;
    }

    /**
     * The layout's toolbar, set as the support action bar on first use; null when the layout has
     * none.
     */
    protected Toolbar getActionBarToolbar() {
        // Cached after the first successful lookup. A miss leaves the field null, so a later call,
        // for example after another setContentView, searches again.
        if (actionBarToolbar == null) {
            actionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (actionBarToolbar != null) {
                setSupportActionBar(actionBarToolbar);
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    // Up is enabled by default. On top-level screens, the drawer toggle created in
                    // setupNavDrawer draws its own indicator in its place.
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
        return actionBarToolbar;
    }

    // region Navigation drawer

    /**
     * The drawer item of this screen; NAVDRAWER_ITEM_INVALID for screens that are not top level,
     * which keep their up button instead of the drawer toggle.
     */
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    protected DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    protected ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    protected boolean isNavDrawerOpen() {
        // False when the layout has no drawer or the screen is not top level, because
        // setupNavDrawer leaves drawerLayout null in both cases.
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    protected void closeNavDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    private void setupNavDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }
        drawerList = (ListView) drawerLayout.findViewById(R.id.navdrawer);
        if (getSelfNavDrawerItem() == NAVDRAWER_ITEM_INVALID) {
            // Screens below the top level have no drawer.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            if (drawerList != null) {
                drawerList.setVisibility(View.GONE);
            }
            // Nulling the field makes isNavDrawerOpen, closeNavDrawer and getDrawerLayout treat
            // the screen as having no drawer. drawerToggle also stays null, so
            // onOptionsItemSelected skips it.
            drawerLayout = null;
            return;
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // Matches the toggle's indicator to whether the drawer is currently open or closed.
        drawerToggle.syncState();

        if (drawerList != null) {
            drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes drawerItems, which populateNavDrawer fills in the same
                    // order as the adapter's titles.
                    onNavDrawerItemClicked(drawerItems.get(position));
                }
            });
            populateNavDrawer();
        }
    }

    /**
     * Fills the drawer for the current account: the own profile and the notifications with an
     * account, log in without one.
     */
    private void populateNavDrawer() {
        if (drawerList == null) {
            return;
        }
        boolean loggedIn = AccountUtils.hasActiveAccount(this);
        // Cleared first because this runs again on every account change. Without it, items would
        // pile up and positions would stop matching titles.
        drawerItems.clear();
        // For example, logged in gives profile, timeline, home, activities, capture, import,
        // settings (ids 0, 2, 3, 9, 5, 6, 10). Logged out, the first entry becomes log in and
        // activities is dropped, leaving six entries.
        drawerItems.add(loggedIn ? NAVDRAWER_ITEM_PROFILE : NAVDRAWER_ITEM_LOGIN);
        drawerItems.add(NAVDRAWER_ITEM_TIMELINE);
        drawerItems.add(NAVDRAWER_ITEM_HOME);
        if (loggedIn) {
            drawerItems.add(NAVDRAWER_ITEM_ACTIVITIES);
        }
        drawerItems.add(NAVDRAWER_ITEM_CAPTURE);
        drawerItems.add(NAVDRAWER_ITEM_IMPORT);
        drawerItems.add(NAVDRAWER_ITEM_SETTINGS);

        List<String> titles = new ArrayList<>();
        for (int item : drawerItems) {
            titles.add(getString(getNavDrawerItemTitle(item)));
        }
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_activated_1, titles));
        // indexOf returns -1 when this screen's item is not in the list, for example ACTIVITIES
        // while logged out, and then no row is checked.
        int selected = drawerItems.indexOf(getSelfNavDrawerItem());
        if (selected >= 0) {
            drawerList.setItemChecked(selected, true);
        }
    }

    private static int getNavDrawerItemTitle(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_PROFILE:
                return R.string.navdrawer_item_profile;
            case NAVDRAWER_ITEM_LOGIN:
                return R.string.navdrawer_item_login;
            case NAVDRAWER_ITEM_TIMELINE:
                return R.string.navdrawer_item_timeline;
            case NAVDRAWER_ITEM_HOME:
                return R.string.navdrawer_item_home;
            case NAVDRAWER_ITEM_ACTIVITIES:
                return R.string.navdrawer_item_activities;
            case NAVDRAWER_ITEM_CAPTURE:
                return R.string.navdrawer_item_capture;
            case NAVDRAWER_ITEM_IMPORT:
                return R.string.navdrawer_item_import;
            // The default covers SETTINGS and any unknown id, so every id gets a title.
            default:
                return R.string.navdrawer_item_settings;
        }
    }

    private void onNavDrawerItemClicked(int item) {
        closeNavDrawer();
        // Clicking the current screen's own entry only closes the drawer, rather than starting
        // another copy of the screen.
        if (item == getSelfNavDrawerItem()) {
            return;
        }
        Intent intent = null;
        switch (item) {
            case NAVDRAWER_ITEM_PROFILE:
                User user = null;
                try {
                    // Reads the store on the click's thread. On IOException or a null user, the
                    // intent stays null and the click only closes the drawer.
                    user = userStore.getCurrent();
                } catch (IOException e) {
                    Timber.e(e, "Exception reading the current user");
                }
                if (user != null) {
                    intent = UserAccountViewActivity.createIntent(user);
                }
                break;
            case NAVDRAWER_ITEM_LOGIN:
                // The account authenticator opens the log in screen.
                AccountManager.get(this).addAccount(AccountConstants.ACCOUNT_TYPE, null, null,
                        null, this, null, null);
                break;
            case NAVDRAWER_ITEM_TIMELINE:
                intent = TimelineScenesActivity.createIntent(this);
                break;
            case NAVDRAWER_ITEM_HOME:
                intent = UserHomeActivity.createIntent();
                break;
            case NAVDRAWER_ITEM_ACTIVITIES:
                intent = UserActivitiesActivity.createIntent();
                break;
            case NAVDRAWER_ITEM_CAPTURE:
                intent = SceneCaptureActivity.createIntent();
                break;
            case NAVDRAWER_ITEM_IMPORT:
                intent = PhotoImportActivity.createIntent();
                break;
            case NAVDRAWER_ITEM_SETTINGS:
                intent = SettingsActivity.createIntent();
                break;
        }
        // Null when the profile could not be loaded, and for LOGIN, which opens its screen through
        // the account manager instead.
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer. On screens without a
        // toggle, home falls through to the superclass.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed by the first back press; only the next back press leaves the
        // screen.
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }

    // endregion

    // region Swipe refresh

    private void setupSwipeRefresh() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestDataRefresh();
                }
            });
            // Only a MultiSwipeRefreshLayout asks this activity whether its content can scroll up.
            // A plain SwipeRefreshLayout keeps its own check.
            if (swipeRefreshLayout instanceof MultiSwipeRefreshLayout) {
                ((MultiSwipeRefreshLayout) swipeRefreshLayout).setCanChildScrollUpCallback(this);
            }
        }
    }

    /**
     * Called on a swipe-to-refresh; screens reload their content here.
     */
    protected void requestDataRefresh() {
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // False means the content always counts as being at its top, so a downward swipe anywhere
        // starts a refresh. Screens with scrolling content override this.
        return false;
    }

    @Override
    public void onRefreshingStateChanged(boolean isRefreshing) {
        if (swipeRefreshLayout != null) {
            // Lets a screen's loaders show or hide the spinner. It is ignored when the layout has
            // no refresh view.
            swipeRefreshLayout.setRefreshing(isRefreshing);
        }
    }

    // endregion

    // region Account

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The drawer offers the profile or the log in, depending on the active account.
        if (key != null && key.equals(getString(R.string.pref_key_account_chosen))) {
            // Rebuilds the entries so profile and activities appear or disappear. This runs in
            // every activity still registered, not only the visible one.
            populateNavDrawer();
        }
    }

    /**
     * Removes the active account from the device and clears it as the chosen account (screens
     * react through onSharedPreferenceChanged), then returns to the logged-out timeline.
     */
    public void tryLogoutCurrentUser() {
        Account account = AccountUtils.getActiveAccount(this);
        if (account != null) {
            // AccountManager.removeAccount is asynchronous and no callback is given, so the
            // account may still exist while the following lines run.
            AccountManager.get(this).removeAccount(account, null, null);
        }
        AccountUtils.setActiveAccount(this, null);
        // Published after the active account has been cleared, so a listener that looks up the
        // active account finds none.
        eventBus.publish(EventQueue.CURRENT_USER_CHANGED, CurrentUserChangedEvent.forLogout());
        // The timeline is started on top; this activity is not finished here.
        startActivity(TimelineScenesActivity.createIntent(this));
    }

    // endregion

    /**
     * Copies an intent's data and extras into fragment arguments.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        // A null intent gives an empty bundle rather than null, so callers can always pass the
        // result as fragment arguments.
        if (intent == null) {
            return arguments;
        }
        if (intent.getData() != null) {
            // The data URI is stored under "_uri", which is where a fragment reads it. Because
            // putAll runs afterwards, an extra with the same key overwrites it.
            arguments.putParcelable("_uri", intent.getData());
        }
        if (intent.getExtras() != null) {
            arguments.putAll(intent.getExtras());
        }
        return arguments;
    }
}
