/*
 * Shows a three-column grid of one genre's comics, filled from two sources: a cursor loader over a
 * local content provider and a network array request. onCreate starts both, and whichever finishes
 * fills mComics and hands it to the adapter. A successful response is parsed into Comic objects
 * and bulk-inserted as rows stamped with this genre's id, the same id the loader filters on.
 * Swipe-to-refresh repeats the request, and tapping a comic opens IssuesActivity with its ids and
 * name.
 */
package com.raldavex.clickoncomics;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.Constants.ParamsKeys;
import com.raldavex.clickoncomics.adapters.ComicsRecyclerAdapter;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.models.Comic;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.widgets.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GenreComicsActivity extends BaseActivity implements OnVolleyResponseListener,
        SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>
        , ComicsRecyclerAdapter.OnItemClickListener {

    /**
     * Taken from the genre_id extra, or 0 when it is absent; it builds the request address, binds
     * the loader's selection and is written into every stored row.
     */
    private int mGenreId;
    private String mGenreName;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ComicsRecyclerAdapter mComicsAdapter;
    /**
     * Null until the loader or the network fills it; each source replaces the whole list rather
     * than adding to it.
     */
    private List<Comic> mComics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_layout);
        // Besides the title, this name is written as genre_name into every row that parseData
        // stores.
        mGenreName = getIntent().getStringExtra("genre_name");
        //set title
        toolbar.setTitle(mGenreName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGenreId = getIntent().getIntExtra("genre_id", 0);

        RecyclerView comicsRecyclerView = (RecyclerView) findViewById(R.id.comics_recyclerview);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        comicsRecyclerView.setHasFixedSize(true);

        // use a grid layout manager
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        comicsRecyclerView.setLayoutManager(layoutManager);
        comicsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // specify an adapter
        mComicsAdapter = new ComicsRecyclerAdapter(this, true);
        comicsRecyclerView.setAdapter(mComicsAdapter);
        mComicsAdapter.setOnItemClickListener(this);
        comicsRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color
                , R.color.primary_color, R.color.primary_color);
        // Must come before the request, because BaseActivity calls the listener right away when
        // there is no network.
        setVolleyListener(this);
        // Passing true skips BaseActivity's one-day cache gate, so a request always goes out while
        // the device is online.
        requestComicsByGenre();
        // restartLoader drops any loader already under this id and starts a fresh one, so the
        // query runs again with the current mGenreId.
        getSupportLoaderManager().restartLoader(Constants.Loaders.PUBLISHERS.id, null, this);
    }

    /**
     * Sends request for genre comics list
     */
    private void requestComicsByGenre() {
        // For genre 7 this formats to the API base followed by genres/7.
        requestVolley(Constants.VolleyTags.GET_GENRE_COMICS
                , String.format(Constants.Urls.GET_GENRE_COMICS.link, mGenreId), true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        /**
         * Called when action bar item is selected
         */
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void OnSuccess(Constants.VolleyTags tag, Object responseObject) {
        // The spinner is stopped here and in OnError, so every refresh ends.
        mSwipeRefreshLayout.setRefreshing(false);
        // parseData runs first so mComics already holds the new list when the adapter receives it;
        // a null response leaves the previous list in place.
        parseData(responseObject);
        mComicsAdapter.setComics(mComics);
    }

    @Override
    public void OnError(Constants.VolleyTags tag, VolleyError error) {
        // The error may be null or a NoConnectionError from BaseActivity; in each case only the
        // spinner stops and the shown list stays.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        requestComicsByGenre();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection returns every column, and mGenreId is bound to the ? so only this
        // genre's rows come back.
        return new CursorLoader(this, DBProvider.URI_GENRE_COMICS, null
                , "genre_id = ?", new String[]{String.valueOf(mGenreId)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            // An empty cursor changes nothing, so an empty table cannot wipe a list the network
            // has already shown.
            if (data.moveToFirst()) {
                mComics = new ArrayList<>(data.getCount());
                do {
                    Comic comic = new Comic();

                    // These column names must match the keys parseData writes, or getColumnIndex
                    // will not find the stored values.
                    comic.setId(data.getInt(data.getColumnIndex("id")));
                    comic.setGenreId(data.getInt(data.getColumnIndex("genre_id")));
                    comic.setGenre(data.getString(data.getColumnIndex("genre_name")));
                    comic.setPublisherId(data.getInt(data.getColumnIndex("publisher_id")));
                    comic.setCharacterId(data.getInt(data.getColumnIndex("character_id")));
                    comic.setTitle(data.getString(data.getColumnIndex("title")));
                    comic.setPhotoUrl(data.getString(data.getColumnIndex("photo_url")));
                    comic.setIssueNumber(data.getString(data.getColumnIndex("issue_number")));
                    comic.setVolumeNumber(data.getString(data.getColumnIndex("volume_number")));
                    comic.setDescription(data.getString(data.getColumnIndex("description")));
                    comic.setPositioning(data.getFloat(data.getColumnIndex("positioning")));
                    mComics.add(comic);
                } while (data.moveToNext());

                mComicsAdapter.setComics(mComics);
            }
        }
    }

    /**
     * Every value is copied out of the cursor in onLoadFinished, so no cursor reference is held
     * here to release.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void parseData(Object responseObject) {

        if (responseObject != null) {
            // The cast holds because BaseActivity's array request passes the JSONArray it
            // received.
            JSONArray responseArray = (JSONArray) responseObject;

            // Slot j of comicsValues and element j of mComics describe the same comic.
            ContentValues comicsValues[] = new ContentValues[responseArray.length()];
            mComics = new ArrayList<>(responseArray.length());


            for (int j = 0; j < responseArray.length(); j++) {
                JSONObject comicObject = JSONUtils.optJSONObject(responseArray, j);
                ContentValues comicValues = new ContentValues();
                Comic comic = new Comic();

                // The genre id and name come from this activity rather than the JSON, tagging each
                // row so the loader's genre_id filter finds it.
                comic.setGenreId(mGenreId);
                comicValues.put("genre_id", mGenreId);

                comic.setGenre(mGenreName);
                comicValues.put("genre_name", mGenreName);

                // Each row value is read back from the Comic after it is set, keeping the stored
                // row and the in-memory object identical.
                comic.setId(JSONUtils.optInt(comicObject, ParamsKeys.ID.key));
                comicValues.put("id", comic.getId());

                comic.setPublisherId(JSONUtils.optInt(comicObject, ParamsKeys.PUBLISHER_ID.key));
                comicValues.put("publisher_id", comic.getPublisherId());

                comic.setCharacterId(JSONUtils.optInt(comicObject, ParamsKeys.CHARACTER_ID.key));
                comicValues.put("character_id", comic.getCharacterId());

                comic.setTitle(JSONUtils.optString(comicObject, ParamsKeys.TITLE.key));
                comicValues.put("title", comic.getTitle());

                comic.setIssueNumber(JSONUtils.optString(comicObject, ParamsKeys.ISSUE_NUMBER.key));
                comicValues.put("issue_number", comic.getIssueNumber());

                comic.setVolumeNumber(JSONUtils.optString(comicObject, ParamsKeys.VOLUME_NUMBER.key));
                comicValues.put("volume_number", comic.getVolumeNumber());

                comic.setDescription(JSONUtils.optString(comicObject, ParamsKeys.DESCRIPTION.key));
                comicValues.put("description", comic.getDescription());

                comic.setPositioning(JSONUtils.optFloat(comicObject, ParamsKeys.POSITIONING.key));
                comicValues.put("positioning", comic.getPositioning());

                comic.setPhotoUrl(JSONUtils.optString(comicObject, ParamsKeys.PHOTO_URL.key));
                comicValues.put("photo_url", comic.getPhotoUrl());
                comicsValues[j] = comicValues;
                mComics.add(comic);
            }

            // All rows go in one bulkInsert call; an empty response array writes nothing.
            getContentResolver().bulkInsert(DBProvider.URI_GENRE_COMICS, comicsValues);
        }
    }

    @Override
    public void onItemClick(View view, int position, int characterId, int publisherId, int comicId, String comicName) {
        // The extras use ParamsKeys strings as names, with ID carrying the comic id, so the
        // receiving screen must read them under the same keys.
        startActivity(new Intent(this, IssuesActivity.class)
                .putExtra(ParamsKeys.CHARACTER_ID.key, characterId)
                .putExtra(ParamsKeys.PUBLISHER_ID.key, publisherId)
                .putExtra(ParamsKeys.ID.key, comicId)
                .putExtra(ParamsKeys.NAME.key, comicName));
    }
}
