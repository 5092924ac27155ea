/*
 * Defines the SQLite schema for seven cached tables, and creates or wipes them when the database
 * version changes. Column and table name constants are public, so the content provider and its
 * callers build URIs, projections and selections from the same strings the create statements use.
 * Each table pairs a local _id row key with a separate id column that is unique and replaces on
 * conflict, so writing a record whose id already exists swaps out the old row. On any version
 * change, up or down, every table is dropped and rebuilt, which discards all stored rows.
 */
package com.raldavex.clickoncomics.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * @Description: Database Background handler
 */

public class DBOpenHelper extends SQLiteOpenHelper
{
    /**
     * Record identifier present in every table. Unlike _id, it carries the unique(id) on conflict
     * replace constraint, so it is the key that inserts deduplicate on.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_PUBLISHER_ID = "publisher_id";
    public static final String COLUMN_PHOTO_URL = "photo_url";
    // Comics, Arcs, GenreComics tables
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CHARACTER_ID = "character_id";
    public static final String COLUMN_ARC_ID = "arc_id";
    public static final String COLUMN_POSITIONING = "positioning";
    /**
     * Declared as text in comics and genre_comics but as integer in issues, so sorting and
     * comparing follow different SQLite type rules per table: as text "10" sorts before "9", as
     * integer it sorts after.
     */
    public static final String COLUMN_ISSUE_NUMBER = "issue_number";
    public static final String COLUMN_VOLUME_NUMBER = "volume_number";
    public static final String COLUMN_DESCRIPTION = "description";
    // Issues, Comic Pages Tables
    public static final String COLUMN_PAGE_URL = "page_url";
    public static final String COLUMN_PAGE_FILE_NAME = "page_file_name";
    public static final String COLUMN_COMIC_ID = "comic_id";
    public static final String COLUMN_PAGES = "pages";
    /**
     * Declared integer because SQLite has no boolean column type.
     */
    public static final String COLUMN_IS_MANGA = "is_manga";
    public static final String COLUMN_ORIGINAL_PHOTO_URL = "original_photo_url";
    public static final String COLUMN_ISSUE_ID = "issue_id";
    // Genre Comics Table
    public static final String COLUMN_GENRE_ID = "genre_id";
    public static final String COLUMN_GENRE_NAME = "genre_name";

    /**
     * Each type fragment also supplies the trailing comma and space, so a column name followed by
     * one of these is a complete column definition. Because the last column's fragment leaves a
     * comma too, the unique clause can follow it directly.
     */
    private static final String INTEGER = " integer, ";
    private static final String TEXT = " text, ";

    /**
     * These names double as the URI path segments that DBProvider registers, so renaming a table
     * also changes its content URI.
     */
    public static final String PUBLISHERS_TABLE_NAME = "publishers";
    public static final String CHARACTERS_TABLE_NAME = "characters";
    public static final String ARCS_TABLE_NAME = "arcs";
    public static final String COMICS_TABLE_NAME = "comics";
    public static final String ISSUES_TABLE_NAME = "issues";
    public static final String COMIC_PAGES_TABLE_NAME = "comic_pages";
    public static final String GENRE_COMICS_TABLE_NAME = "genre_comics";

    /**
     * Expands to "create table publishers(_id integer primary key, id integer, name text,
     * photo_url text,  unique(id) on conflict replace);". The _id column aliases SQLite's rowid,
     * while uniqueness is enforced on id.
     */
    private static final String PUBLISHERS_TABLE_BUILDER =
            "create table "
                    + PUBLISHERS_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_NAME
                    + TEXT
                    + COLUMN_PHOTO_URL
                    + TEXT
                    + " unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    /**
     * The drop statements have no "if exists" clause, so each one relies on its table being
     * present, as onCreate always creates all seven together.
     */
    private static final String PUBLISHERS_TABLE_DESTROYER =
            "drop table " + PUBLISHERS_TABLE_NAME + ";";

    private static final String CHARACTERS_TABLE_BUILDER =
            "create table " + CHARACTERS_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_PUBLISHER_ID
                    + INTEGER
                    + COLUMN_NAME
                    + TEXT
                    + COLUMN_PHOTO_URL
                    + TEXT
                    + " unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String CHARACTERS_TABLE_DESTROYER =
            "drop table " + CHARACTERS_TABLE_NAME + ";";

    /**
     * Arcs record only an id, a name and the character_id they belong to; unlike the other tables,
     * they have no photo or publisher column.
     */
    private static final String ARCS_TABLE_BUILDER =
            "create table " + ARCS_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_NAME
                    + TEXT
                    + COLUMN_CHARACTER_ID
                    + INTEGER
                    + "unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String ARCS_TABLE_DESTROYER =
            "drop table " + ARCS_TABLE_NAME + ";";

    /**
     * Comics carry their arc, publisher and character ids as plain integers with no foreign key
     * constraints, so the schema accepts ids that match no row in the other tables.
     */
    private static final String COMICS_TABLE_BUILDER =
            "create table " + COMICS_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_ARC_ID
                    + INTEGER
                    + COLUMN_PUBLISHER_ID
                    + INTEGER
                    + COLUMN_CHARACTER_ID
                    + INTEGER
                    + COLUMN_TITLE
                    + TEXT
                    + COLUMN_ISSUE_NUMBER
                    + TEXT
                    + COLUMN_VOLUME_NUMBER
                    + TEXT
                    + COLUMN_DESCRIPTION
                    + TEXT
                    + COLUMN_POSITIONING
                    + INTEGER
                    + COLUMN_PHOTO_URL
                    + TEXT
                    + "unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String COMICS_TABLE_DESTROYER =
            "drop table " + COMICS_TABLE_NAME + ";";

    /**
     * Issues link to a comic through comic_id and keep both photo_url and original_photo_url. As
     * elsewhere, the links are unconstrained integers.
     */
    private static final String ISSUES_TABLE_BUILDER =
            "create table " + ISSUES_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_PUBLISHER_ID
                    + INTEGER
                    + COLUMN_CHARACTER_ID
                    + INTEGER
                    + COLUMN_COMIC_ID
                    + INTEGER
                    + COLUMN_TITLE
                    + TEXT
                    + COLUMN_ISSUE_NUMBER
                    + INTEGER
                    + COLUMN_PAGES
                    + TEXT
                    + COLUMN_PHOTO_URL
                    + TEXT
                    + COLUMN_ORIGINAL_PHOTO_URL
                    + TEXT
                    + COLUMN_IS_MANGA
                    + INTEGER
                    + "unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String ISSUES_TABLE_DESTROYER =
            "drop table " + ISSUES_TABLE_NAME + ";";

    /**
     * Each page row points at its issue through issue_id and holds both a page file name and a
     * page URL.
     */
    private static final String COMIC_PAGES_TABLE_BUILDER =
            "create table " + COMIC_PAGES_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_ISSUE_ID
                    + INTEGER
                    + COLUMN_PAGE_FILE_NAME
                    + TEXT
                    + COLUMN_PAGE_URL
                    + TEXT
                    + "unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String COMIC_PAGES_TABLE_DESTROYER =
            "drop table " + COMIC_PAGES_TABLE_NAME + ";";

    /**
     * Repeats every comics column and adds genre_id and genre_name. Because the unique constraint
     * is on id alone, two rows with the same id but different genre_id cannot coexist, and the
     * later write replaces the earlier one.
     */
    private static final String GENRE_COMICS_TABLE_BUILDER =
            "create table " + GENRE_COMICS_TABLE_NAME
                    + "("
                    + BaseColumns._ID
                    + " integer primary key, "
                    + COLUMN_ID
                    + INTEGER
                    + COLUMN_GENRE_ID
                    + INTEGER
                    + COLUMN_ARC_ID
                    + INTEGER
                    + COLUMN_PUBLISHER_ID
                    + INTEGER
                    + COLUMN_GENRE_NAME
                    + TEXT
                    + COLUMN_CHARACTER_ID
                    + INTEGER
                    + COLUMN_TITLE
                    + TEXT
                    + COLUMN_ISSUE_NUMBER
                    + TEXT
                    + COLUMN_VOLUME_NUMBER
                    + TEXT
                    + COLUMN_DESCRIPTION
                    + TEXT
                    + COLUMN_POSITIONING
                    + INTEGER
                    + COLUMN_PHOTO_URL
                    + TEXT
                    + "unique("
                    + COLUMN_ID
                    + ") on conflict replace);";

    private static final String GENRE_COMICS_TABLE_DESTROYER =
            "drop table " + GENRE_COMICS_TABLE_NAME + ";";

    /**
     * Does no database work. The file is opened or created on the first getReadableDatabase or
     * getWritableDatabase call, which is when onCreate, onUpgrade or onDowngrade runs.
     */
    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // No table declares a foreign key, so the creation order carries no dependency between
        // statements.
        db.execSQL(PUBLISHERS_TABLE_BUILDER);
        db.execSQL(CHARACTERS_TABLE_BUILDER);
        db.execSQL(ARCS_TABLE_BUILDER);
        db.execSQL(COMICS_TABLE_BUILDER);
        db.execSQL(ISSUES_TABLE_BUILDER);
        db.execSQL(COMIC_PAGES_TABLE_BUILDER);
        db.execSQL(GENRE_COMICS_TABLE_BUILDER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Drops every table and all its rows, so any cached data has to be fetched again after a
        // version change.
        db.execSQL(PUBLISHERS_TABLE_DESTROYER);
        db.execSQL(CHARACTERS_TABLE_DESTROYER);
        db.execSQL(ARCS_TABLE_DESTROYER);
        db.execSQL(COMICS_TABLE_DESTROYER);
        db.execSQL(ISSUES_TABLE_DESTROYER);
        db.execSQL(COMIC_PAGES_TABLE_DESTROYER);
        db.execSQL(GENRE_COMICS_TABLE_DESTROYER);

        // Rebuilds the same empty schema that a fresh install gets.
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Overridden because SQLiteOpenHelper's default onDowngrade throws. A lower version is
        // handled like a higher one, by dropping and recreating every table.
        this.onUpgrade(db, oldVersion, newVersion);
    }
}
