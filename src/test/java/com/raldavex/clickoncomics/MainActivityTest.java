/*
 * Robolectric tests of the main screen, driven through TestSupport helpers: signIn starts a
 * signed-in MainActivity, waitUntil polls a condition, shows looks for text, next returns the
 * activity started from the current one, and goOffline cuts the network. The tests cover the
 * publisher and character list and its storage, the analytics screen name, opening a genre from
 * the drawer, logout, an expired token and having no network. They also check the one-day reuse of
 * stored publishers, read through the fetch time in the app preferences.
 */
package com.raldavex.clickoncomics;

import static com.raldavex.clickoncomics.TestSupport.next;
import static com.raldavex.clickoncomics.TestSupport.shows;
import static com.raldavex.clickoncomics.TestSupport.signIn;
import static com.raldavex.clickoncomics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.raldavex.clickoncomics.Constants.SharedPreferenceKeys;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so each starts from the state TestSupport sets up.
        TestSupport.prepareHost();
    }

    /**
     * The stored OAuth token; null once a session has ended.
     */
    private String token() {
        return PreferencesManager.getString(mContext, Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN);
    }

    /**
     * The toolbar spinner is visible while a request is still pending.
     */
    private static boolean spinnerShown(MainActivity main) {
        return main.findViewById(R.id.toolbar_progress_bar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void publishersAreListedWithTheirCharactersAndStored() {
        MainActivity main = signIn();
        waitUntil(() -> shows(main, "Blue Lotus Comics") && shows(main, "Captain Ember")
                && shows(main, "Night Warden") && shows(main, "Hana"));
        // Publisher id 1 must have exactly two character rows stored in the provider after the
        // list loads.
        try (Cursor characters = mContext.getContentResolver().query(DBProvider.URI_CHARACTERS, null,
                "publisher_id = ?", new String[]{"1"}, null)) {
            assertEquals(2, characters.getCount());
        }
    }

    @Test
    public void theScreenNameGoesToTheTracker() {
        MainActivity main = signIn();
        // "&cd" is the screen name field of the analytics tracker, read from the application's
        // shared tracker.
        assertEquals("Main Screen", ((Application) main.getApplication()).getDefaultTracker().get("&cd"));
    }

    @Test
    public void aGenreInTheDrawerOpensItsComics() {
        MainActivity main = signIn();
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        ListView genres = (ListView) main.findViewById(R.id.left_drawer);
        // Item 0 is the first genre in the drawer; its screen is expected to be titled
        // "Action-Adventure".
        shadowOf(genres).performItemClick(0);

        GenreComicsActivity genre = next(main);
        assertEquals("Action-Adventure", genre.getSupportActionBar().getTitle());
        waitUntil(() -> shows(genre, "Ember: Spark") && shows(genre, "Hana: Cherry Road"));
        // A comic of another genre must not appear in this genre's list.
        assertTrue(!shows(genre, "Ember: Blaze"));

        // A pull to refresh with no network ends instead of spinning on.
        TestSupport.goOffline();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) genre.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        // Called directly, as the swipe layout would at the end of a pull; with no network the
        // refresh indicator must already be off.
        genre.onRefresh();
        assertTrue(!swipe.isRefreshing());
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToSignIn() {
        MainActivity main = signIn();
        // Logout must finish the activity, toast "Signed out", clear the token and start
        // SignInActivity.
        shadowOf(main).clickMenuItem(R.id.logout);
        waitUntil(main::isFinishing);

        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());
        assertNull(token());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpiredSessionClearsTheTokenAndOpensSignIn() {
        // The token is stored before the activity starts, so its first request goes out with a
        // session the host rejects.
        PreferencesManager.set(mContext, Constants.USER_PREFERENCES, SharedPreferenceKeys.USER_OAUTH_TOKEN, "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> token() == null);

        assertEquals(main.getString(R.string.authentication_error), ShadowToast.getTextOfLatestToast());
        assertEquals(SignInActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutANetworkNoRequestIsSent() {
        // The network is cut before the activity is built, so its first check finds none and no
        // spinner is shown.
        TestSupport.goOffline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(main.getString(R.string.internet_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(!spinnerShown(main));
    }

    /**
     * Time of the last publishers and characters fetch, stamped when a response is stored.
     */
    private long fetchedAt() {
        return PreferencesManager.getLong(mContext, Constants.APP_PREFERENCES,
                SharedPreferenceKeys.PUBLISHERS_CHARACTERS_TIME);
    }

    @Test
    public void storedPublishersServeForADayAndPullToRefreshGoesToTheNetwork() {
        MainActivity first = signIn();
        waitUntil(() -> shows(first, "Red Rocket Press"));
        // Remembers the stamp from the first fetch so later checks can tell whether another fetch
        // happened.
        long fetched = fetchedAt();

        MainActivity cached = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> shows(cached, "Red Rocket Press") && shows(cached, "Hana"));
        // A request would still show the spinner or, answered, have stamped a new time.
        assertTrue(!spinnerShown(cached));
        // An unchanged stamp shows the second activity used the stored rows instead of the
        // network.
        assertEquals(fetched, fetchedAt());

        // What the swipe layout calls once a pull ends (its animation does not finish on this host).
        cached.onRefresh();
        // A refresh ignores the day-long reuse, so the stamp must change.
        waitUntil(() -> fetchedAt() != fetched);

        // 25 × 60 × 60 × 1000 = 90,000,000 ms, an hour past a day, so the stored rows count as too
        // old.
        long stale = fetchedAt() - 25 * 60 * 60 * 1000L;
        PreferencesManager.set(mContext, Constants.APP_PREFERENCES, SharedPreferenceKeys.PUBLISHERS_CHARACTERS_TIME, stale);
        // A fresh activity that sees a stale stamp must fetch again and write a new one.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> fetchedAt() != stale);
    }
}
