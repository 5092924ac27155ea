/*
 * Shows the issues of one comic, chosen by the comic, publisher and character ids carried in the
 * launching intent. Two sources fill the same adapter. A CursorLoader reads issue rows already
 * stored through DBProvider for this character and comic. A Volley request fetches the list from
 * the server; its JSON array is turned into Issue objects, shown, and bulk-inserted into the
 * provider. Pulling to refresh repeats the request with the cache skipped, and tapping an issue
 * opens ReaderActivity with that issue's fields.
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
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.adapters.IssuesRecyclerAdapter;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.models.Issue;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IssuesActivity extends BaseActivity implements OnVolleyResponseListener, IssuesRecyclerAdapter.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * The three ids come from the intent and are -1 when the extra is absent; all three build the
     * request URL and stamp each parsed issue, but only the character and comic ids filter the
     * loader query.
     */
    private int mCharacterId;
    private int mPublisherId;
    private int mComicId;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private IssuesRecyclerAdapter mIssuesAdapter;
    /**
     * Replaced as a whole by whichever source delivers last, the network parse or the loader, and
     * then handed to the adapter.
     */
    private List<Issue> mIssues;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issues);
        mComicId = getIntent().getIntExtra(Constants.ParamsKeys.ID.key, -1);
        mPublisherId = getIntent().getIntExtra(Constants.ParamsKeys.PUBLISHER_ID.key, -1);
        mCharacterId = getIntent().getIntExtra(Constants.ParamsKeys.CHARACTER_ID.key, -1);
        String comicName = getIntent().getStringExtra(Constants.ParamsKeys.NAME.key);
        // If the NAME extra is missing, comicName is null and string concatenation yields "Comic -
        // null".
        setScreenName("Comic - " + comicName);
        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar_layout);
        toolbar.setTitle(comicName);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, so the Up arrow is enabled only when a bar exists.
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView issuesRecyclerView = (RecyclerView) findViewById(R.id.issues_recyclerview);
        issuesRecyclerView.setHasFixedSize(true);
        issuesRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        issuesRecyclerView.setLayoutManager(layoutManager);
        issuesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mIssuesAdapter = new IssuesRecyclerAdapter(this);
        issuesRecyclerView.setAdapter(mIssuesAdapter);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The same colour is given four times, so the spinner never changes colour while it turns.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.primary_color, R.color.primary_color, R.color.primary_color, R.color.primary_color);

        // restartLoader drops any earlier loader with this id and builds a new one through
        // onCreateLoader, so the query uses the ids just read from the intent.
        getSupportLoaderManager().restartLoader(Constants.Loaders.ISSUES.id, null, this);

        // The listener is registered before the first request is sent, so its response reaches
        // OnSuccess or OnError.
        setVolleyListener(this);
        requestIssues(false);
    }

    /**
     * Turns the spinner on, then fills the URL template with the publisher, character and comic
     * ids in that order; for example, ids 3, 7 and 12 are passed as (3, 7, 12). skipCache is false
     * on first load and true on refresh.
     */
    private void requestIssues(boolean skipCache){
        mSwipeRefreshLayout.setRefreshing(true);
        requestVolley(Constants.VolleyTags.GET_ISSUES, String.format(Constants.Urls.GET_ISSUES.link, mPublisherId, mCharacterId, mComicId), skipCache);
    }

    @Override
    public void OnSuccess(Constants.VolleyTags tag, Object responseObject) {
        // If responseObject is null, parseData leaves mIssues untouched, so the adapter gets the
        // list it had before, which is null if neither source has delivered yet.
        mSwipeRefreshLayout.setRefreshing(false);
        parseData(responseObject);
        mIssuesAdapter.setIssues(mIssues);
    }

    private void parseData(Object responseObject){
        if(responseObject != null){
            // The cast throws ClassCastException if the response is not a JSONArray.
            JSONArray responseArray = (JSONArray)responseObject;
            JSONObject issueObject;
            ContentValues issueValues;
            mIssues = new ArrayList<Issue>(responseArray.length());
            // One slot per array element; when an element is not an object, its slot stays null
            // and no Issue is added. For an array of three whose index 1 is not an object, mIssues
            // holds two issues and issuesValues is [v0, null, v2].
            ContentValues[] issuesValues = new ContentValues[responseArray.length()];
            for(int i = 0; i < responseArray.length(); i++){
                issueObject = JSONUtils.optJSONObject(responseArray, i);
                if(issueObject != null){
                    issueValues = new ContentValues();
                    Issue issue = new Issue();
                    // Each value is set on the Issue first and copied into the row from its
                    // getter, so the stored row matches the object; the column names are the ones
                    // onLoadFinished reads back.
                    issue.setId(JSONUtils.optInt(issueObject, Constants.ParamsKeys.ID.key));
                    issueValues.put("id", issue.getId());
                    // The publisher, character and comic ids are taken from the activity, not from
                    // the JSON.
                    issue.setPublisherId(mPublisherId);
                    issueValues.put("publisher_id", issue.getPublisherId());
                    issue.setCharacterId(mCharacterId);
                    issueValues.put("character_id", issue.getCharacterId());
                    issue.setComicId(mComicId);
                    issueValues.put("comic_id", issue.getComicId());
                    issue.setTitle(JSONUtils.optString(issueObject, Constants.ParamsKeys.TITLE.key));
                    issueValues.put("title", issue.getTitle());
                    issue.setIssueNumber(JSONUtils.optInt(issueObject, Constants.ParamsKeys.ISSUE_NUMBER.key));
                    issueValues.put("issue_number", issue.getIssueNumber());
                    issue.setPages(JSONUtils.optString(issueObject, Constants.ParamsKeys.PAGES.key));
                    issueValues.put("pages", issue.getPages());
                    issue.setPhotoUrl(JSONUtils.optString(issueObject, Constants.ParamsKeys.PHOTO_URL.key));
                    issueValues.put("photo_url", issue.getPhotoUrl());
                    issue.setOriginalPhotoUrl(JSONUtils.optString(issueObject, Constants.ParamsKeys.ORIGINAL_PHOTO_URL.key));
                    issueValues.put("original_photo_url", issue.getOriginalPhotoUrl());
                    issue.setIsManga(JSONUtils.optBoolean(issueObject, Constants.ParamsKeys.IS_MANGA.key));
                    // Stored as 1 or 0 because onLoadFinished treats only 1 as true.
                    issueValues.put("is_manga", (issue.isManga() ? 1 : 0));
                    issuesValues[i] = issueValues;

                    mIssues.add(issue);
                }
            }
            // A single provider call stores the whole batch after the loop, not one insert per
            // issue.
            getContentResolver().bulkInsert(DBProvider.URI_ISSUES, issuesValues);
        }
    }

    @Override
    public void OnError(Constants.VolleyTags tag, VolleyError error) {
        // Only the spinner stops; the list keeps whatever it was already showing.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The Up arrow finishes this activity, returning to the one below it on the stack.
        if(item.getItemId() == android.R.id.home){
            finish();
            handled = true;
        }else{
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onItemClick(View v, int position, int publisherId, int characterId, int comicId, int issueId, String title, String imageUrl, boolean isManga) {
        // The issue id goes under the ID key and the comic id under COMIC_ID, whereas this
        // activity reads its own comic id from ID.
        startActivity(new Intent(this, ReaderActivity.class)
                        .putExtra(Constants.ParamsKeys.PUBLISHER_ID.key, publisherId)
                        .putExtra(Constants.ParamsKeys.CHARACTER_ID.key, characterId)
                        .putExtra(Constants.ParamsKeys.COMIC_ID.key, comicId)
                        .putExtra(Constants.ParamsKeys.ID.key, issueId)
                        .putExtra(Constants.ParamsKeys.TITLE.key, title)
                        .putExtra(Constants.ParamsKeys.ORIGINAL_PHOTO_URL.key, imageUrl)
                        .putExtra(Constants.ParamsKeys.IS_MANGA.key, isManga)
        );
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The filter uses only the character and comic ids, bound as strings through the selection
        // arguments. The null projection returns all columns, and the null sort order leaves
        // ordering to the provider.
        return new CursorLoader(this
                , DBProvider.URI_ISSUES
                , null
                , "character_id = ? and comic_id = ?"
                , new String[]{String.valueOf(mCharacterId), String.valueOf(mComicId)}
                , null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == Constants.Loaders.ISSUES.id){
            if(data != null){
                // The list is sized to the row count; on an empty cursor moveToFirst is false and
                // the adapter receives an empty list.
                mIssues = new ArrayList<>(data.getCount());

                if (data.moveToFirst()) {
                    do {
                        Issue issue = new Issue();
                        issue.setId(data.getInt(data.getColumnIndex("id")));
                        issue.setPublisherId(data.getInt(data.getColumnIndex("publisher_id")));
                        issue.setCharacterId(data.getInt(data.getColumnIndex("character_id")));
                        issue.setComicId(data.getInt(data.getColumnIndex("comic_id")));
                        issue.setTitle(data.getString(data.getColumnIndex("title")));
                        issue.setIssueNumber(data.getInt(data.getColumnIndex("issue_number")));
                        issue.setPages(data.getString(data.getColumnIndex("pages")));
                        issue.setPhotoUrl(data.getString(data.getColumnIndex("photo_url")));
                        issue.setOriginalPhotoUrl(data.getString(data.getColumnIndex("original_photo_url")));
                        // 1 becomes true and any other stored value becomes false.
                        issue.setIsManga(data.getInt(data.getColumnIndex("is_manga")) == 1);
                        mIssues.add(issue);
                    } while(data.moveToNext());
                }
                mIssuesAdapter.setIssues(mIssues);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onRefresh() {
        // Passes true so the request skips the cache and reaches the server.
        requestIssues(true);
    }
}
