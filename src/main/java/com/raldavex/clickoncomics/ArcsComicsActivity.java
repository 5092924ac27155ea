/*
 * Shows a character's story arcs, each with its comics, filling the list from the local database
 * first and then from the remote API. onCreate reads the character and publisher ids from the
 * intent, starts the arcs loader and sends the network request. When the arcs cursor arrives, one
 * comics loader is started per arc; each finished comics query attaches its rows to the matching
 * arc and pushes the list to the adapter. A successful network reply is parsed into a fresh arc
 * list, written to the arcs and comics tables, and handed to the adapter. Both paths replace the
 * shared mArcs list, and pull-to-refresh repeats the request with the cache skipped.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.adapters.ArcsRecyclerAdapter;
import com.raldavex.clickoncomics.adapters.ComicsRecyclerAdapter;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.models.Arc;
import com.raldavex.clickoncomics.models.Comic;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is passed as the listener to the adapter, the loader manager, the refresh layout
 * and setVolleyListener in onCreate, so every callback below lands on this one object.
 */
public class ArcsComicsActivity extends BaseActivity implements OnVolleyResponseListener, ComicsRecyclerAdapter.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
    private ArcsRecyclerAdapter mArcsAdapter;
    /**
     * Shared by the network path and the loader path; each rebuilds it as a new list rather than
     * merging into the old one.
     */
    private List<Arc> mArcs;
    /**
     * Holds -1 when the starting intent carried no publisher id, and that -1 then goes into the
     * request URL.
     */
    private int mPublisherId;
    /**
     * Its spinner is switched on when a request starts and off on both success and error.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Holds -1 when absent from the intent; it filters both database queries and is stamped on
     * every parsed arc.
     */
    private int mCharacterId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arcs_comics);

        // Retrieving the character name, its publisher id and its character id from the former activity
        String characterName = getIntent().getStringExtra(Constants.ParamsKeys.NAME.key);
        mPublisherId = getIntent().getIntExtra(Constants.ParamsKeys.PUBLISHER_ID.key, -1);
        mCharacterId = getIntent().getIntExtra(Constants.ParamsKeys.CHARACTER_ID.key, -1);
        setScreenName("Character - " + characterName);

        // Instantiating the toolbar and set it as the ActionBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_layout);
        toolbar.setTitle(characterName);
        setSupportActionBar(toolbar);

        // Enabling the "up navigation"
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initializing the recycler view
        RecyclerView arcsRecyclerView = (RecyclerView) findViewById(R.id.arcs_recyclerview);
        // The list's own size does not depend on its contents, so adapter changes skip a full
        // relayout.
        arcsRecyclerView.setHasFixedSize(true);
        // Adding a line to be drawn between the elements of the recycler view.
        arcsRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Creating a layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Setting the layout manager and the item animator.
        arcsRecyclerView.setLayoutManager(layoutManager);
        arcsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Finally setting the adapter
        mArcsAdapter = new ArcsRecyclerAdapter(this, this);
        arcsRecyclerView.setAdapter(mArcsAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The same color is given four times, so the spinner does not cycle through colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color, R.color.primary_color, R.color.primary_color);

        // Loading the arcs stored in the database
        getSupportLoaderManager().restartLoader(Constants.Loaders.ARCS.id, null, this);

        // Setting the volley listener and requesting the data to the API
        setVolleyListener(this);
        // Passing false lets the request be served from the cache; only a swipe forces a fresh
        // fetch.
        requestArcsComics(false);
    }

    private void requestArcsComics(boolean skipCache) {
        mSwipeRefreshLayout.setRefreshing(true);

        // The URL pattern takes the publisher id first and the character id second; with publisher
        // 3 and character 12 those values fill its two placeholders in that order.
        String requestUrl = String.format(Constants.Urls.GET_CHARACTER_COMICS.link, mPublisherId, mCharacterId);
        requestVolley(Constants.VolleyTags.GET_CHARACTER_COMICS, requestUrl, skipCache);
    }

    @Override
    public void OnSuccess(Constants.VolleyTags requestTag, Object responseObject) {
        // The spinner is stopped before parsing, so it goes away even if parsing throws.
        mSwipeRefreshLayout.setRefreshing(false);
        // If the response is null, parseData leaves mArcs untouched and the adapter receives
        // whatever list the loaders or an earlier reply built.
        parseData(responseObject);
        mArcsAdapter.setArcs(mArcs);
    }

    @Override
    public void OnError(Constants.VolleyTags requestTag, VolleyError error) {
        // Only the spinner is stopped; whatever the list already shows stays on screen.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    private void parseData(Object responseObject) {
        if (responseObject != null) {
            // The reply must be a JSON array; any other type fails this cast.
            JSONArray responseArray = (JSONArray) responseObject;
            mArcs = new ArrayList<>(responseArray.length());
            ContentValues[] arcsValues = new ContentValues[responseArray.length()];
            for (int i = 0; i < responseArray.length(); i++) {
                JSONObject arcObject = JSONUtils.optJSONObject(responseArray, i);
                // Entries that are not JSON objects are left out of mArcs.
                if (arcObject != null) {
                    ContentValues arcValues = new ContentValues();
                    Arc arc = new Arc();
                    arc.setId(JSONUtils.optInt(arcObject, Constants.ParamsKeys.ID.key));
                    arcValues.put("id", arc.getId());
                    // The arc's character id comes from this activity, not the JSON, so stored
                    // rows match the arcs loader's character_id filter.
                    arc.setCharacterId(mCharacterId);
                    arcValues.put("character_id", arc.getCharacterId());
                    arc.setName(JSONUtils.optString(arcObject, Constants.ParamsKeys.NAME.key));
                    arcValues.put("name", arc.getName());
                    arcsValues[i] = arcValues;

                    // An arc without a comics array is still stored and listed, just with no
                    // comics set.
                    JSONArray comicsArray = JSONUtils.optJSONArray(arcObject, Constants.ParamsKeys.COMICS.key);
                    if (comicsArray != null) {
                        List<Comic> comics = new ArrayList<>(comicsArray.length());
                        ContentValues[] comicsValues = new ContentValues[comicsArray.length()];
                        for (int j = 0; j < comicsArray.length(); j++) {
                            JSONObject comicObject = JSONUtils.optJSONObject(comicsArray, j);
                            ContentValues comicValues = new ContentValues();
                            Comic comic = new Comic();
                            comic.setId(JSONUtils.optInt(comicObject, Constants.ParamsKeys.ID.key));
                            comicValues.put("id", comic.getId());
                            comic.setPublisherId(JSONUtils.optInt(comicObject, Constants.ParamsKeys.PUBLISHER_ID.key));
                            comicValues.put("publisher_id", comic.getPublisherId());
                            // Each comic's arc id is taken from its parent arc, tying the comics
                            // loader's arc_id filter to that arc.
                            comic.setArcId(arc.getId());
                            comicValues.put("arc_id", arc.getId());
                            // Unlike the arc, the comic's character id comes from the JSON; the
                            // comics loader also filters on mCharacterId, so rows whose JSON value
                            // differs will not be read back.
                            comic.setCharacterId(JSONUtils.optInt(comicObject, Constants.ParamsKeys.CHARACTER_ID.key));
                            comicValues.put("character_id", comic.getCharacterId());
                            comic.setTitle(JSONUtils.optString(comicObject, Constants.ParamsKeys.TITLE.key));
                            comicValues.put("title", comic.getTitle());
                            comic.setIssueNumber(JSONUtils.optString(comicObject, Constants.ParamsKeys.ISSUE_NUMBER.key));
                            comicValues.put("issue_number", comic.getIssueNumber());
                            comic.setVolumeNumber(JSONUtils.optString(comicObject, Constants.ParamsKeys.VOLUME_NUMBER.key));
                            comicValues.put("volume_number", comic.getVolumeNumber());
                            comic.setDescription(JSONUtils.optString(comicObject, Constants.ParamsKeys.DESCRIPTION.key));
                            comicValues.put("description", comic.getDescription());
                            comic.setPositioning(JSONUtils.optFloat(comicObject, Constants.ParamsKeys.POSITIONING.key));
                            comicValues.put("positioning", comic.getPositioning());
                            comic.setPhotoUrl(JSONUtils.optString(comicObject, Constants.ParamsKeys.PHOTO_URL.key));
                            comicValues.put("photo_url", comic.getPhotoUrl());
                            comicsValues[j] = comicValues;
                            comics.add(comic);
                        }
                        arc.setComics(comics);
                        // Comics are written arc by arc, before any arc row is written.
                        getContentResolver().bulkInsert(DBProvider.URI_COMICS, comicsValues);
                    }
                    mArcs.add(arc);
                }
            }
            // Arc rows are written in one batch only after every arc's comics have been inserted.
            getContentResolver().bulkInsert(DBProvider.URI_ARCS, arcsValues);
        }
    }

    /**
     * The comic's own id travels under the ID key, beside the character and publisher ids of the
     * clicked item.
     */
    @Override
    public void onItemClick(View v, int position, int characterId, int publisherId, int comicId, String comicName) {
        // Starting the IssuesActivity to show the issues belonging to the comic selected
        startActivity(new Intent(ArcsComicsActivity.this, IssuesActivity.class)
                .putExtra(Constants.ParamsKeys.CHARACTER_ID.key, characterId)
                .putExtra(Constants.ParamsKeys.PUBLISHER_ID.key, publisherId)
                .putExtra(Constants.ParamsKeys.ID.key, comicId)
                .putExtra(Constants.ParamsKeys.NAME.key, comicName));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the arcs loader's id builds a comics query (its id is the negated arc
        // id), and args must then carry the arc id under the ID key. Comics come back sorted by
        // positioning, ascending.
        return id == Constants.Loaders.ARCS.id ?
                new CursorLoader(this, DBProvider.URI_ARCS, null,
                        "character_id = ?", new String[]{String.valueOf(mCharacterId)}, null)
                : new CursorLoader(this, DBProvider.URI_COMICS, null,
                "arc_id = ? and character_id = ?", new String[]{String.valueOf(args.getInt(Constants.ParamsKeys.ID.key)), String.valueOf(mCharacterId)},
                "positioning asc");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == Constants.Loaders.ARCS.id) {
            if (data != null) {
                // The list is rebuilt from the cursor on each delivery, replacing any list a
                // network reply set.
                mArcs = new ArrayList<>(data.getCount());
                if (data.moveToFirst()) {
                    do {
                        Arc arc = new Arc();
                        // Only id and name are read here; comics arrive later through each arc's
                        // own loader.
                        arc.setId(data.getInt(data.getColumnIndex("id")));
                        arc.setName(data.getString(data.getColumnIndex("name")));
                        Bundle b = new Bundle();
                        b.putInt(Constants.ParamsKeys.ID.key, arc.getId());
                        // Each comics loader's id is the negated arc id, so it never equals
                        // Constants.Loaders.ARCS.id. onLoadFinished treats every other id as a
                        // comics loader and matches it back to its arc by that id.
                        getSupportLoaderManager().restartLoader(-arc.getId(), b, this);
                        mArcs.add(arc);
                    } while (data.moveToNext());

                }

            }
        } else {
            if (data != null) {
                ArrayList<Comic> comics = new ArrayList<>(data.getCount());
                // An empty comics cursor skips everything below, so the matching arc keeps
                // whatever comics it already had.
                if (data.moveToFirst()) {
                    do {
                        Comic comic = new Comic();
                        comic.setId(data.getInt(data.getColumnIndex("id")));
                        comic.setArcId(data.getInt(data.getColumnIndex("arc_id")));
                        comic.setPublisherId(data.getInt(data.getColumnIndex("publisher_id")));
                        comic.setCharacterId(data.getInt(data.getColumnIndex("character_id")));
                        comic.setTitle(data.getString(data.getColumnIndex("title")));
                        comic.setPhotoUrl(data.getString(data.getColumnIndex("photo_url")));
                        comic.setIssueNumber(data.getString(data.getColumnIndex("issue_number")));
                        comic.setVolumeNumber(data.getString(data.getColumnIndex("volume_number")));
                        comic.setDescription(data.getString(data.getColumnIndex("description")));
                        // Rows arrive already sorted by this value, as the loader requests
                        // ascending positioning.
                        comic.setPositioning(data.getFloat(data.getColumnIndex("positioning")));
                        comics.add(comic);
                    } while (data.moveToNext());

                    // Comics are attached only to an arc in mArcs whose id is the loader's, negated.
                    // The adapter is refreshed once per finished comics loader, so it updates arc
                    // by arc as each query returns.
                    for (Arc arc : mArcs) {
                        // The loader id is the negated arc id, so negating it again recovers the
                        // arc: arc 7 uses loader -7, and -(-7) is 7.
                        if (arc.getId() == -loader.getId()) {
                            arc.setComics(comics);
                            // The whole list is handed over again, so arcs whose comics have not
                            // loaded yet are shown without them.
                            mArcsAdapter.setArcs(mArcs);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing needs releasing, because onLoadFinished copies every row into model objects and
     * keeps no cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handling the "up navigation"
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whatever activity is below this one in the back stack.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Passing true bypasses the cache so the swipe always fetches from the network; the
        // spinner is turned on inside requestArcsComics.
        requestArcsComics(true);
    }

}
