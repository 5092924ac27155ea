/*
 * Robolectric tests of the content provider through the application's ContentResolver. Rows are
 * written with insert or bulkInsert and read back as a string of names in id order. The tests
 * check replacement of a row with a stored id, an emptied table after a database version bump,
 * observer notification, the bulkInsert count and the limit query parameter.
 */
package com.raldavex.clickoncomics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.raldavex.clickoncomics.provider.DBOpenHelper;
import com.raldavex.clickoncomics.provider.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DBProviderTest {

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a row with only the id and name columns, enough for the publishers table in these
     * tests.
     */
    private static ContentValues publisher(int id, String name) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        return values;
    }

    /**
     * Joins the name column of each row, sorted by id ascending, with a trailing ';' after each
     * name. Three rows give "A;B;C;" and no rows give "".
     */
    private String names(Uri uri) {
        StringBuilder names = new StringBuilder();
        try (Cursor cursor = mResolver.query(uri, null, null, null, "id asc")) {
            while (cursor.moveToNext()) {
                names.append(cursor.getString(cursor.getColumnIndex("name"))).append(';');
            }
        }
        return names.toString();
    }

    @Test
    public void aRowWithAStoredIdReplacesIt() {
        mResolver.insert(DBProvider.URI_PUBLISHERS, publisher(1, "Old name"));
        // The second write reuses id 1, so a single "New name" row is expected, not two rows.
        mResolver.bulkInsert(DBProvider.URI_PUBLISHERS, new ContentValues[]{publisher(1, "New name")});
        assertEquals("New name;", names(DBProvider.URI_PUBLISHERS));
    }

    @Test
    public void aNewDatabaseVersionRebuildsTheTablesEmpty() {
        mResolver.insert(DBProvider.URI_PUBLISHERS, publisher(1, "Stored"));
        // Opening the same database file with a version one higher runs the helper's upgrade path,
        // after which the publishers table must be empty.
        DBOpenHelper newer = new DBOpenHelper(RuntimeEnvironment.getApplication(), DBProvider.DB_NAME,
                null, DBProvider.DB_VERSION + 1);
        SQLiteDatabase db = newer.getWritableDatabase();
        try (Cursor cursor = db.query(DBOpenHelper.PUBLISHERS_TABLE_NAME, null, null, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        newer.close();
    }

    @Test
    public void bulkInsertStoresEveryRowAndTellsTheScreensLimitCapsAQuery() {
        AtomicBoolean notified = new AtomicBoolean();
        // The observer is registered for descendant URIs too, so any notification on or under the
        // publishers URI sets the flag.
        mResolver.registerContentObserver(DBProvider.URI_PUBLISHERS, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified.set(true);
            }
        });

        assertEquals(3, mResolver.bulkInsert(DBProvider.URI_PUBLISHERS,
                new ContentValues[]{publisher(2, "B"), publisher(1, "A"), publisher(3, "C")}));
        // Runs what is queued on the main looper so a posted change notification reaches the
        // observer before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notified.get());
        assertEquals("A;B;C;", names(DBProvider.URI_PUBLISHERS));
        // Rows went in as 2, 1, 3. The id-ascending sort gives A;B;C;, and limit=2 keeps only the
        // first two.
        assertEquals("A;B;", names(DBProvider.URI_PUBLISHERS.buildUpon().appendQueryParameter("limit", "2").build()));
    }
}
