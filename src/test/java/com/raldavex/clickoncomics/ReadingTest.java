/*
 * Robolectric tests that walk from sign-in to a character's arcs, a comic's issues and the reader,
 * mostly through TestSupport's open, signIn, shows and waitUntil helpers. The reader's page list
 * is read from its private mPages field by reflection, keeping only each URL's file name. Other
 * helpers read the page label, check the page bar, or tap the screen centre and let the tap
 * timeout pass. One test feeds ReaderActivity.OnSuccess a hand-built JSON answer to check page
 * order for normal and manga issues without the network.
 */
package com.raldavex.clickoncomics;

import static com.raldavex.clickoncomics.TestSupport.open;
import static com.raldavex.clickoncomics.TestSupport.shows;
import static com.raldavex.clickoncomics.TestSupport.signIn;
import static com.raldavex.clickoncomics.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raldavex.clickoncomics.models.Page;
import com.raldavex.clickoncomics.provider.DBProvider;

import org.junit.Before;
import org.junit.Test;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A character's arcs, a comic's issues and the reader, each reached as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * Runs before every test so each starts from the state TestSupport sets up.
     */
    @Before
    public void setUp() {
        TestSupport.prepareHost();
    }

    /**
     * Opens the named character, comic and issue in turn, then waits until the reader holds
     * pageCount + 1 pages, the extra entry being the cover.
     */
    private static ReaderActivity read(String character, String comic, String issue, int pageCount) {
        ArcsComicsActivity arcs = open(signIn(), character);
        IssuesActivity issues = open(arcs, comic);
        ReaderActivity reader = open(issues, issue);
        waitUntil(() -> pages(reader).size() == pageCount + 1);
        return reader;
    }

    /** The names of the page images in the order the reader shows them. */
    @SuppressWarnings("unchecked")
    private static List<String> pages(ReaderActivity reader) {
        List<String> names = new ArrayList<>();
        try {
            Field field = ReaderActivity.class.getDeclaredField("mPages");
            field.setAccessible(true);
            for (Page page : (List<Page>) field.get(reader)) {
                names.add(page.getPageUrl().substring(page.getPageUrl().lastIndexOf('/') + 1));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return names;
    }

    private static String label(ReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.page_number_text_view)).getText().toString();
    }

    private static boolean barShown(ReaderActivity reader) {
        return reader.findViewById(R.id.page_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Sends a down and an up 50 ms apart at the centre of the window. It then advances the main
     * looper 400 ms, past the platform's double-tap wait, so the tap is confirmed as a single tap.
     */
    private static void tapMiddle(ReaderActivity reader) {
        View screen = reader.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        float x = screen.getWidth() / 2f;
        float y = screen.getHeight() / 2f;
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aCharacterShowsItsArcsWithTheirComics() {
        ArcsComicsActivity arcs = open(signIn(), "Captain Ember");
        assertEquals("Captain Ember", arcs.getSupportActionBar().getTitle());
        waitUntil(() -> shows(arcs, "First Flame") && shows(arcs, "Ashes") && shows(arcs, "Ember: Spark")
                && shows(arcs, "Ember: Blaze") && shows(arcs, "Ember: Ashes"));
    }

    @Test
    public void aStoredArcWhoseIdIsTheArcsLoadersShowsItsComicsOffline() {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues arc = new ContentValues();
        // The arc's id is set to the same number as the ARCS loader's id, and its comic points at
        // it through arc_id.
        arc.put("id", Constants.Loaders.ARCS.id);
        arc.put("name", "Long Night");
        arc.put("character_id", 9);
        resolver.insert(DBProvider.URI_ARCS, arc);
        ContentValues comic = new ContentValues();
        comic.put("id", 90);
        comic.put("arc_id", Constants.Loaders.ARCS.id);
        comic.put("character_id", 9);
        comic.put("title", "Warden: Dusk");
        resolver.insert(DBProvider.URI_COMICS, comic);
        // With the network cut, only the two stored rows can fill the screen.
        TestSupport.goOffline();

        // The extras carry publisher 1, character 9 and its name, matching the stored rows'
        // character_id.
        Intent intent = new Intent(app, ArcsComicsActivity.class)
                .putExtra(Constants.ParamsKeys.PUBLISHER_ID.key, 1)
                .putExtra(Constants.ParamsKeys.CHARACTER_ID.key, 9)
                .putExtra(Constants.ParamsKeys.NAME.key, "Night Warden");
        ArcsComicsActivity arcs = Robolectric.buildActivity(ArcsComicsActivity.class, intent).setup().get();
        waitUntil(() -> shows(arcs, "Long Night") && shows(arcs, "Warden: Dusk"));
    }

    @Test
    public void aComicListsItsIssuesWithPageCounts() {
        IssuesActivity issues = open(open(signIn(), "Captain Ember"), "Ember: Spark");
        waitUntil(() -> shows(issues, "Spark #1") && shows(issues, "3 pages")
                && shows(issues, "Spark #2") && shows(issues, "2 pages"));
    }

    @Test
    public void anIssueReadsFromItsCoverInPageOrder() {
        ReaderActivity reader = read("Captain Ember", "Ember: Spark", "Spark #1", 3);
        // The cover comes first, followed by the pages in ascending order.
        assertEquals(List.of("issue-11111-cover.png", "page-111111.png", "page-111112.png", "page-111113.png"),
                pages(reader));
        ViewPager pager = (ViewPager) reader.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());

        ((SeekBar) reader.findViewById(R.id.page_seek_bar)).setProgress(2);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("3 / 4", label(reader));
    }

    /** The reader as the network answers it, before the stored pages are loaded again. */
    private static List<String> pagesFromTheNetwork(boolean manga) throws JSONException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)
                .putExtra(Constants.ParamsKeys.ID.key, 7)
                .putExtra(Constants.ParamsKeys.ORIGINAL_PHOTO_URL.key, "http://localhost/images/cover.png")
                .putExtra(Constants.ParamsKeys.IS_MANGA.key, manga);
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        JSONArray answer = new JSONArray();
        // Page ids 3, 1, 2 arrive out of order, so the result shows the reader sorts them itself.
        for (int id : new int[]{3, 1, 2}) {
            answer.put(new JSONObject().put("id", id).put("issue_id", 7)
                    .put("page_url", "http://localhost/images/page-" + id + ".png"));
        }
        reader.OnSuccess(Constants.VolleyTags.GET_ISSUE_PAGES, answer);
        assertEquals(manga ? 3 : 0, ((ViewPager) reader.findViewById(R.id.view_pager)).getCurrentItem());
        return pages(reader);
    }

    @Test
    public void pagesFetchedInMixedOrderAreSortedLikeTheStoredOnes() throws JSONException {
        // A normal issue reads cover then pages 1–3; a manga issue is the exact reverse.
        assertEquals(List.of("cover.png", "page-1.png", "page-2.png", "page-3.png"), pagesFromTheNetwork(false));
        assertEquals(List.of("page-3.png", "page-2.png", "page-1.png", "cover.png"), pagesFromTheNetwork(true));
    }

    @Test
    public void aMangaIssueOpensAtItsCoverAndReadsBackwards() {
        ReaderActivity reader = read("Hana", "Hana: Cherry Road", "Cherry Road vol. 1", 3);
        assertEquals(List.of("page-211113.png", "page-211112.png", "page-211111.png", "issue-21111-cover.png"),
                pages(reader));
        // A manga issue opens on its cover, the last of four entries, so the label reads "4 / 4".
        assertEquals(3, ((ViewPager) reader.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("4 / 4", label(reader));
    }

    @Test
    public void aTapTogglesThePageBarWhichHidesItselfAfterThreeSeconds() {
        ReaderActivity reader = read("Captain Ember", "Ember: Blaze", "Blaze #1", 2);
        // The bar is shown on opening. Each tap flips it, and once shown again it hides after
        // three seconds with no further input.
        assertEquals(true, barShown(reader));
        tapMiddle(reader);
        assertEquals(false, barShown(reader));
        tapMiddle(reader);
        assertEquals(true, barShown(reader));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(false, barShown(reader));
    }
}
