/*
 * Exposes the helper's seven tables through content URIs whose single path segment is the table
 * name, resolving each URI to a table through a UriMatcher and a code-to-name lookup. Query,
 * insert, update, delete and bulk insert all get the database from the helper created in onCreate,
 * run the matching SQLiteDatabase call on that table, and notify observers of the URI so that
 * cursors returned by query can reload. Only whole-table URIs are registered, so a URI with an
 * extra segment, such as an appended row id, resolves to no table.
 */
package com.raldavex.clickoncomics.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * @Description: Content Provider for handling database
 */

public class DBProvider extends ContentProvider
{
    /**
     * Created once in onCreate and used by every operation. SQLiteOpenHelper keeps the opened
     * database, so later get calls reuse it.
     */
    private DBOpenHelper dbHelper;

    /**
     * Match codes only need to be distinct from each other and from UriMatcher.NO_MATCH (-1).
     */
    private static final int CONTENT_PUBLISHERS = 101;
    private static final int CONTENT_CHARACTERS = 102;
    private static final int CONTENT_ARCS = 103;
    private static final int CONTENT_COMICS = 104;
    private static final int CONTENT_ISSUES = 105;
    private static final int CONTENT_COMIC_PAGES = 106;
    private static final int CONTENT_GENRE_COMICS = 107;

    public static final String DB_NAME = "clickoncomics.db";
    /**
     * Raising this makes the helper's onUpgrade drop and recreate every table on the next open.
     */
    public static final int DB_VERSION = 1;
    private static final String AUTHORITY = "com.raldavex.clickoncomics.provider";
    private static final String URI_PREFIX = "content://" + AUTHORITY + "/";
    public static final Uri URI_PUBLISHERS = Uri.parse(URI_PREFIX + DBOpenHelper.PUBLISHERS_TABLE_NAME);
    public static final Uri URI_CHARACTERS = Uri.parse(URI_PREFIX + DBOpenHelper.CHARACTERS_TABLE_NAME);
    public static final Uri URI_ARCS = Uri.parse(URI_PREFIX + DBOpenHelper.ARCS_TABLE_NAME);
    public static final Uri URI_COMICS = Uri.parse(URI_PREFIX + DBOpenHelper.COMICS_TABLE_NAME);
    public static final Uri URI_ISSUES = Uri.parse(URI_PREFIX + DBOpenHelper.ISSUES_TABLE_NAME);
    public static final Uri URI_COMIC_PAGES = Uri.parse(URI_PREFIX + DBOpenHelper.COMIC_PAGES_TABLE_NAME);
    public static final Uri URI_GENRE_COMICS = Uri.parse(URI_PREFIX + DBOpenHelper.GENRE_COMICS_TABLE_NAME);

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static
    {
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.PUBLISHERS_TABLE_NAME, CONTENT_PUBLISHERS);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.CHARACTERS_TABLE_NAME, CONTENT_CHARACTERS);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.ARCS_TABLE_NAME, CONTENT_ARCS);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.COMICS_TABLE_NAME, CONTENT_COMICS);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.ISSUES_TABLE_NAME, CONTENT_ISSUES);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.COMIC_PAGES_TABLE_NAME, CONTENT_COMIC_PAGES);
        URI_MATCHER.addURI(AUTHORITY, DBOpenHelper.GENRE_COMICS_TABLE_NAME, CONTENT_GENRE_COMICS);
    }

    /**
     * Returns null for NO_MATCH (-1) or any unregistered code, and callers pass that null straight
     * to the database call as the table name.
     */
    private static String getTableName(int code)
    {
        if (code == CONTENT_PUBLISHERS) return DBOpenHelper.PUBLISHERS_TABLE_NAME;
        else if (code == CONTENT_CHARACTERS) return DBOpenHelper.CHARACTERS_TABLE_NAME;
        else if (code == CONTENT_ARCS) return DBOpenHelper.ARCS_TABLE_NAME;
        else if (code == CONTENT_COMICS) return DBOpenHelper.COMICS_TABLE_NAME;
        else if (code == CONTENT_ISSUES) return DBOpenHelper.ISSUES_TABLE_NAME;
        else if (code == CONTENT_COMIC_PAGES) return DBOpenHelper.COMIC_PAGES_TABLE_NAME;
        else if (code == CONTENT_GENRE_COMICS) return DBOpenHelper.GENRE_COMICS_TABLE_NAME;
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database itself is opened on the first query or write.
        dbHelper = new DBOpenHelper(getContext(), DB_NAME, null, DB_VERSION);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Row cap taken from the URI, e.g. ".../comics?limit=20" yields "20" for the LIMIT clause.
        // Without the parameter it is null and all matching rows come back.
        String limit = uri.getQueryParameter("limit");
        String table = getTableName(URI_MATCHER.match(uri));
        Cursor cursor = db.query(false, table, projection, selection, selectionArgs, null, null, sortOrder, limit);
        // Ties the cursor to this URI, so the notifyChange calls in the write methods tell its
        // observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) { return null; }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(URI_MATCHER.match(uri));
        // With on conflict replace, a row whose id already exists replaces the old one instead of
        // failing. insert returns -1 only when the write still fails.
        long id = db.insert(table, null, values);
        Uri destinationUri = null;
        // On failure the method returns null and sends no change notification.
        if (id != -1)
        {
            // For example, row 12 inserted into comics yields .../comics/12.
            destinationUri = ContentUris.withAppendedId(uri, id);
            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.notifyChange(uri, null);
        }
        return destinationUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(URI_MATCHER.match(uri));
        // A null selection deletes every row in the table. The count returned is the number of
        // rows removed.
        int count = db.delete(table, selection, selectionArgs);
        ContentResolver contentResolver = getContext().getContentResolver();
        // Observers are notified even when nothing was deleted.
        contentResolver.notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(URI_MATCHER.match(uri));
        int count = db.update(table, values, selection, selectionArgs);
        // Unlike delete, this notifies only when at least one row changed.
        if (count > 0)
        {
            ContentResolver contentResolver = getContext().getContentResolver();
            contentResolver.notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table = getTableName(URI_MATCHER.match(uri));
        int insertedRows = 0;
        // A single transaction wraps all the inserts, so the batch commits once instead of once
        // per row, and observers on the same URI are notified once, after the commit.
        db.beginTransaction();
        try
        {
            for (ContentValues value : values)
            {
                // Null or empty entries are skipped without being counted.
                if (value == null || value.size() == 0)
                    continue;
                if (db.insert(table, null, value) != -1)
                    insertedRows++;
            }
            // Without this mark, endTransaction rolls back every insert in the batch. If an
            // exception escapes the loop, the rollback happens and the notification below is never
            // reached.
            db.setTransactionSuccessful();
        }
        finally
        {
            db.endTransaction();
        }
        // Sent even when no rows were inserted.
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, with [a, null, b] where b's insert returns -1, the result is 1.
        return insertedRows;
    }
}
