/*
 * Shows a list of publishers, each with its characters, alongside a navigation drawer of genres.
 * On create it asks the base activity's Volley helper for publishers and also starts a cursor
 * loader over the publishers table, so stored rows and fresh network data both feed the same list.
 * A successful response is parsed into Publisher and Character objects, handed to the adapter and
 * bulk-inserted into the provider. The publishers loader then starts one characters loader per
 * publisher, and each result is attached to its owner in mPublishers before the adapter is
 * refreshed. Tapping a character opens ArcsComicsActivity, a genre opens GenreComicsActivity, and
 * logout clears user preferences and returns to sign-in.
 */
package com.raldavex.clickoncomics;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.adapters.CharactersRecyclerAdapter;
import com.raldavex.clickoncomics.adapters.PublishersRecyclerAdapter;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.models.Character;
import com.raldavex.clickoncomics.models.Publisher;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.utils.PreferencesManager;
import com.raldavex.clickoncomics.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own Volley listener, loader callbacks, character click listener and
 * swipe-refresh listener, so all of those callbacks arrive on this one instance and share its
 * fields.
 */
public class MainActivity extends BaseActivity implements OnVolleyResponseListener,
        LoaderManager.LoaderCallbacks<Cursor>, CharactersRecyclerAdapter.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    /**
     * Replaced as a whole by parseData and by the publishers branch of onLoadFinished; characters
     * loaders later change the publishers inside whichever list is current when they finish.
     */
    private List<Publisher> mPublishers;
    private PublishersRecyclerAdapter mPublishersAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Keys are the drawer labels and values the genre ids; selectItem looks a genre up by the
     * exact text of the clicked row.
     */
    private Map<String, Integer> mGenres;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setScreenName("Main Screen");

        // Must run before the drawer adapter further down reads the keys of mGenres.
        fillGenres();

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_layout);
        // The toolbar becomes the action bar here, before the drawer toggle below is attached to
        // it.
        setSupportActionBar(toolbar);

        RecyclerView publishersRecyclerView = (RecyclerView) findViewById(
                R.id.publishers_recyclerview);
        publishersRecyclerView.setHasFixedSize(true);
        publishersRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        publishersRecyclerView.setLayoutManager(layoutManager);
        publishersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPublishersAdapter = new PublishersRecyclerAdapter(this, this);
        publishersRecyclerView.setAdapter(mPublishersAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout
          .setColorSchemeResources(R.color.primary_color, R.color.primary_color,
                                   R.color.primary_color, R.color.primary_color);

        // Registers this activity so that results of requestVolley calls come back through
        // OnSuccess and OnError below.
        setVolleyListener(this);
        // Passing false lets the first load be served from the cache, whereas a pull to refresh
        // passes true.
        requestPublishers(false);

        // This loads publishers already stored by earlier responses, so the list can show before
        // the network request above returns.
        getSupportLoaderManager().restartLoader(Constants.Loaders.PUBLISHERS.id, null, this);

        //drawer begin
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                toolbar,  /* toolbar hosting the drawer indicator */
                R.string.open,  /* "open drawer" description for accessibility */
                R.string.close  /* "close drawer" description for accessibility */
        ) {
            // While the drawer is open the title reads as a genre prompt, and invalidating the
            // menu lets onPrepareOptionsMenu hide logout; closing restores the app name and shows
            // logout again.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.app_name));
                }
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(getString(R.string.select_genre));
                }
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };

        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the drawer's queue runs the sync after the current layout pass.
                mDrawerToggle.syncState();
            }
        });

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // Set the adapter for the list view
        String[] genresList = mGenres.keySet().toArray(new String[0]);
        // HashMap keys come back in no set order, so sorting gives an alphabetical drawer, for
        // example "Action-Adventure" before "Anime" and "Zombies" last.
        Arrays.sort(genresList);
        mDrawerList.setAdapter(
                new ArrayAdapter<>(this, R.layout.drawer_list_item, genresList));

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Enabling home lets the toolbar show the drawer toggle's indicator.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        //drawer end
    }

    /**
     * Ids do not follow name order, for example "Anime" is 1 and "Biography" is 28. The drawer
     * shows only the names, so this map is the only route by which an id reaches
     * GenreComicsActivity.
     */
    private void fillGenres() {
        // genre name shown in the drawer -> genre id sent to GenreComicsActivity
        mGenres = new HashMap<>();
        mGenres.put("Action-Adventure", 3);
        mGenres.put("Anime", 1);
        mGenres.put("Biography", 28);
        mGenres.put("Children & Family", 5);
        mGenres.put("Classic", 6);
        mGenres.put("Comedy", 7);
        mGenres.put("Crime", 8);
        mGenres.put("Disney", 4);
        mGenres.put("Drama", 9);
        mGenres.put("Fantasy", 11);
        mGenres.put("Female Heroes", 10);
        mGenres.put("Horror", 12);
        mGenres.put("Manga", 13);
        mGenres.put("Military", 14);
        mGenres.put("Movies-TV", 15);
        mGenres.put("Mystery", 16);
        mGenres.put("Mythology", 17);
        mGenres.put("Post Apocalyptic", 27);
        mGenres.put("Robots-Cyborgs", 19);
        mGenres.put("Romance", 18);
        mGenres.put("Superhero", 21);
        mGenres.put("Supernatural", 23);
        mGenres.put("Suspense", 22);
        mGenres.put("Vampires", 24);
        mGenres.put("Warewolves", 25);
        mGenres.put("Zombies", 26);
    }

    /**
     * The spinner is turned on before the request, and both OnSuccess and OnError turn it off. The
     * GET_PUBLISHERS_CHARACTERS tag is what routes the response to parseData.
     */
    private void requestPublishers(boolean skipCache) {
        mSwipeRefreshLayout.setRefreshing(true);
        requestVolley(Constants.VolleyTags.GET_PUBLISHERS_CHARACTERS,
                      Constants.Urls.GET_PUBLISHERS_CHARACTERS.link, skipCache);
    }

    @Override
    public void OnSuccess(Constants.VolleyTags tag, Object response) {
        // The spinner is stopped for every tag, logout included.
        mSwipeRefreshLayout.setRefreshing(false);
        // For this tag the response is treated as a JSONArray of publishers, as the cast in
        // parseData shows.
        if (tag == Constants.VolleyTags.GET_PUBLISHERS_CHARACTERS) {
            parseData(response);
            mPublishersAdapter.setPublishers(mPublishers);
        } else if (tag == Constants.VolleyTags.LOGOUT) {
            // The logout response is cast to a JSONObject, and its info text is shown to the user.
            showToast(JSONUtils.optString((JSONObject) response, Constants.ParamsKeys.INFO.key));
            clearUserData();
            startActivity(new Intent(this, SignInActivity.class));
            // Finishing removes this screen from the back stack, so back from sign-in does not
            // return here.
            finish();
        }
    }

    private void clearUserData() {
        PreferencesManager.clearPreferences(this, Constants.USER_PREFERENCES);
    }

    /**
     * Builds the in-memory model and the provider rows in one pass. Each publisher gets id, name
     * and photo_url, and each character gets the same three columns plus publisher_id. For
     * example, two publishers with three and zero characters give one characters bulkInsert of
     * three slots, then one publishers insert of two slots. A null response leaves both
     * mPublishers and the database as they were.
     */
    private void parseData(Object response) {
        if (response != null) {
            JSONArray publishersArray = (JSONArray) response;
            mPublishers = new ArrayList<>(publishersArray.length());
            ContentValues[] publishersContentValues = new
                    ContentValues[publishersArray.length()];
            for (int i = 0; i < publishersArray.length(); i++) {
                JSONObject publisherJson = JSONUtils
                        .optJSONObject(publishersArray, i);
                if (publisherJson != null) {
                    ContentValues publisherContentValues = new ContentValues();
                    Publisher publisher = new Publisher();
                    publisher.setId(JSONUtils
                                            .optInt(publisherJson, Constants.ParamsKeys.ID.key));
                    // These column names must match those read back by getColumnIndex in
                    // onLoadFinished.
                    publisherContentValues.put("id", publisher.getId());
                    publisher.setName(
                            JSONUtils.optString(publisherJson, Constants.ParamsKeys.NAME.key));
                    publisherContentValues.put("name", publisher.getName());
                    publisher.setPhotoUrl(
                            JSONUtils.optString(publisherJson, Constants.ParamsKeys.PHOTO_URL.key));
                    publisherContentValues.put("photo_url",
                                               publisher.getPhotoUrl());
                    JSONArray charactersArray = JSONUtils
                            .optJSONArray(publisherJson, Constants.ParamsKeys.CHARACTERS.key);
                    List<Character> characters = new ArrayList<>();
                    // If the characters key is missing, the publisher keeps an empty list and no
                    // characters insert runs for it.
                    if (charactersArray != null) {
                        ContentValues[] characterContentValuesArray = new
                                ContentValues[charactersArray.length()];
                        for (int j = 0; j <= charactersArray.length(); j++) {
                            JSONObject characterJson = JSONUtils
                                    .optJSONObject(charactersArray, j);
                            // Indexes whose entry is not a JSON object are passed over.
                            if (characterJson != null) {
                                ContentValues characterContentValues = new ContentValues();
                                Character character = new Character();
                                character.setId(
                                        JSONUtils.optInt(characterJson, Constants.ParamsKeys.ID.key));
                                characterContentValues
                                        .put("id", character.getId());
                                character.setName(
                                        JSONUtils.optString(characterJson, Constants.ParamsKeys.NAME.key));
                                characterContentValues
                                        .put("name", character.getName());
                                character.setPhotoUrl(JSONUtils
                                                              .optString(characterJson, Constants.ParamsKeys.PHOTO_URL.key));
                                characterContentValues
                                        .put("photo_url",
                                             character.getPhotoUrl());
                                // publisher_id ties each stored character to its publisher. The
                                // loader selection in onCreateLoader filters on this column.
                                character.setPublisherId(publisher.getId());
                                characterContentValues
                                        .put("publisher_id",
                                             publisher.getId());
                                // Stored at index j, so positions in the values array follow
                                // positions in the JSON array.
                                characterContentValuesArray[j] = characterContentValues;
                                characters.add(character);
                            }
                        }
                        // Characters are stored once per publisher, before the publisher rows are
                        // inserted after the loop.
                        getContentResolver().bulkInsert(DBProvider.URI_CHARACTERS,
                                                        characterContentValuesArray);
                    }
                    publisher.setCharacters(characters);
                    publishersContentValues[i] = publisherContentValues;
                    // Only publishers that parsed as objects reach the list handed to the adapter
                    // in OnSuccess.
                    mPublishers.add(publisher);
                }
            }
            getContentResolver().bulkInsert(DBProvider.URI_PUBLISHERS, publishersContentValues);
        }
    }

    @Override
    public void OnError(Constants.VolleyTags tag, VolleyError error) {
        // Only the spinner is stopped, and the list keeps whatever the loader or an earlier
        // success last put there.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * There are two query shapes. PUBLISHERS.id returns every publisher row, and any other id
     * returns characters for the publisher id held in args. For example, publisher 7 gets loader
     * id -7 with selection "publisher_id = ?" and argument "7". For non-publisher ids, args must
     * be present.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == Constants.Loaders.PUBLISHERS.id) {
            return new CursorLoader(this, DBProvider.URI_PUBLISHERS, null, null,
                                    null, null);
        } else {
            return new CursorLoader(this, DBProvider.URI_CHARACTERS, null,
                                    "publisher_id = ?",
                                    new String[]{String.valueOf(
                     args.getInt(Constants.ParamsKeys.PUBLISHER_ID.key))},
                                    null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Rebuilds mPublishers from stored rows without characters; those are added later as each
        // per-publisher loader finishes.
        if (loader.getId() == Constants.Loaders.PUBLISHERS.id) {
            if (data != null) {
                // Replacing the list drops characters attached earlier until their loaders deliver
                // again.
                mPublishers = new ArrayList<>(data.getCount());
                if (data.moveToFirst()) {
                    do {
                        Publisher publisher = new Publisher();
                        publisher.setId(data.getInt(
                                data.getColumnIndex("id")));
                        publisher.setName(data.getString(
                                data.getColumnIndex("name")));
                        publisher.setPhotoUrl(data.getString(
                                data.getColumnIndex("photo_url")));
                        Bundle args = new Bundle();
                        args.putInt(Constants.ParamsKeys.PUBLISHER_ID.key, publisher.getId());
                        // Each publisher gets its own characters loader, keyed by the negated
                        // publisher id so it never equals PUBLISHERS.id. onCreateLoader treats any
                        // other id as a characters query and reads the publisher id from these args.
                        getSupportLoaderManager().restartLoader(-publisher.getId(), args, this);
                        mPublishers.add(publisher);
                    } while (data.moveToNext());
                }
            }
        } else {
            // Any id other than PUBLISHERS.id is a characters loader for one publisher.
            if (data != null) {
                List<Character> characters = new ArrayList<>(data.getCount());
                if (data.moveToFirst()) {
                    do {
                        Character character = new Character();
                        character.setId(data.getInt(
                                data.getColumnIndex("id")));
                        character.setName(data.getString(
                                data.getColumnIndex("name")));
                        character.setPhotoUrl(data.getString(
                                data.getColumnIndex("photo_url")));
                        character.setPublisherId(data.getInt(
                                data.getColumnIndex("publisher_id")));
                        characters.add(character);
                    } while (data.moveToNext());
                    // An empty cursor skips this match, so the adapter is refreshed only by
                    // characters loaders that found rows and an owner.
                    for (Publisher publisher : mPublishers) {
                        // The onCreateLoader query filters on a single publisher_id, so every row
                        // shares it and the first row identifies the owner. This runs only after
                        // moveToFirst succeeded, so the list is never empty here.
                        if (publisher.getId() == characters.get(0).getPublisherId()) {
                            publisher.setCharacters(characters);
                            mPublishersAdapter.setPublishers(mPublishers);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Cursor values are copied into model objects as they load, so no field keeps a cursor that
     * would need releasing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onItemClick(View v, int position, int publisherId, int characterId, String characterName) {
        // Called by the characters adapter; the publisher id, character id and name travel as
        // extras under the Constants.ParamsKeys names.
        Intent intent = new Intent(this, ArcsComicsActivity.class)
                .putExtra(Constants.ParamsKeys.PUBLISHER_ID.key, publisherId)
                .putExtra(Constants.ParamsKeys.CHARACTER_ID.key, characterId)
                .putExtra(Constants.ParamsKeys.NAME.key, characterName);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and logout starts a request whose reply comes back to
        // OnSuccess under the LOGOUT tag. Both cases return true as handled; other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.logout) {
            requestLogout();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void requestLogout() {
        // A DELETE with null in the body slot, passing the logging_out text to the base request
        // helper.
        requestVolley(Constants.VolleyTags.LOGOUT, Constants.Urls.LOGOUT.link,
                      Request.Method.DELETE, null, getString(R.string.logging_out));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu holds the logout item that onPrepareOptionsMenu shows or hides.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onRefresh() {
        // Passing true skips the cache, so a pull always asks the network.
        requestPublishers(true);
    }

    /* The click listener for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // The row view is cast to TextView and its text is used as the genre key. This holds
            // because an ArrayAdapter built from a layout resource alone needs that layout to be a
            // TextView.
            selectItem(((TextView) view).getText().toString());
        }
    }

    private void selectItem(String genreName) {
        // Open the comics of the selected genre and close the drawer
        startActivity(new Intent(this, GenreComicsActivity.class)
                              .putExtra("genre_name", genreName)
                              .putExtra("genre_id", mGenres.get(genreName))
        );
        // Closing the drawer here means it is shut when the user comes back from the genre screen.
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
        // Logout is hidden while the drawer is open and shown again once onDrawerClosed
        // invalidates the menu.
        menu.findItem(R.id.logout).setVisible(!drawerOpen);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

}
