/*
 * Shows one issue's pages in a swipeable pager with a seek bar and a page counter on top. Pages
 * come first from a cursor loader over the local pages table for this issue, then from a network
 * request whose parse step replaces the list and bulk-inserts the rows into that table. Both paths
 * add the cover photo as one extra page, at the front or, for manga, at the end, and hand the
 * shared mPages list to the adapter. That list also sets the seek bar range and the counter text.
 * The page bar and toolbar toggle in the single-tap and click callbacks, and a handler hides them
 * three seconds after each show.
 */
package com.raldavex.clickoncomics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.raldavex.clickoncomics.Constants.Loaders;
import com.raldavex.clickoncomics.Constants.ParamsKeys;
import com.raldavex.clickoncomics.Constants.Urls;
import com.raldavex.clickoncomics.Constants.VolleyTags;
import com.raldavex.clickoncomics.adapters.ReaderPagerAdapter;
import com.raldavex.clickoncomics.interfaces.OnVolleyResponseListener;
import com.raldavex.clickoncomics.models.Page;
import com.raldavex.clickoncomics.provider.DBProvider;
import com.raldavex.clickoncomics.utils.JSONUtils;
import com.raldavex.clickoncomics.widgets.HackyViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReaderActivity extends BaseActivity implements OnVolleyResponseListener, LoaderManager.LoaderCallbacks<Cursor>, SeekBar.OnSeekBarChangeListener, GestureDetector.OnDoubleTapListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Each id defaults to -1 when the intent lacks it. All four fill the pages URL, and mIssueId
     * also filters the loader query.
     */
    private int mComicId;
    private int mPublisherId;
    private int mCharacterId;
    private int mIssueId;

    /**
     * Cover image URL, shown as an extra page that is never written to the database.
     */
    private String mOriginalPhotoUrl;
    /**
     * Manga mode sorts ids descending, puts the cover last and opens the pager at the end.
     */
    private boolean mIsManga;

    /**
     * Null until the loader or the network fills it. Each source replaces the list rather than
     * appending to it.
     */
    private List<Page> mPages;
    private Toolbar mToolBar;
    private HackyViewPager mViewPager;
    private ReaderPagerAdapter mPagerAdapter;
    private SeekBar mPageSeekBar;
    private TextView mPageTextView;

    private Handler mHandler;
    private Runnable mHideRunnable;
    /**
     * Decides whether a tap or click shows or hides the bar.
     */
    private boolean mIsPageBarVisible;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        mIssueId = getIntent().getIntExtra(ParamsKeys.ID.key, -1);
        mComicId = getIntent().getIntExtra(ParamsKeys.COMIC_ID.key, -1);
        mPublisherId = getIntent().getIntExtra(ParamsKeys.PUBLISHER_ID.key, -1);
        mCharacterId = getIntent().getIntExtra(ParamsKeys.CHARACTER_ID.key, -1);
        final String issueName = getIntent().getStringExtra(ParamsKeys.TITLE.key);

        mOriginalPhotoUrl = getIntent().getStringExtra(ParamsKeys.ORIGINAL_PHOTO_URL.key);
        mIsManga = getIntent().getBooleanExtra(ParamsKeys.IS_MANGA.key, false);

        mToolBar = (Toolbar) findViewById(R.id.action_bar_layout);
        setScreenName("Issue - " + issueName);
        mToolBar.setTitle(issueName);
        setSupportActionBar(mToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolBar.bringToFront();

        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        mPagerAdapter = new ReaderPagerAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to five pages on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(this);

        mPageSeekBar = (SeekBar) findViewById(R.id.page_seek_bar);
        mPageSeekBar.setOnSeekBarChangeListener(this);
        mPageTextView = (TextView) findViewById(R.id.page_number_text_view);

        mHandler = new Handler();
        mHideRunnable = new Runnable() {
            @Override
            public void run() {
                hidePageBar();
            }
        };

        // restartLoader drops any earlier loader with this id and queries again with the current
        // issue id.
        getSupportLoaderManager().restartLoader(Loaders.COMIC_PAGES.id, null, this);

        setVolleyListener(this);
        // Passes true, so the pages always come from the network. Its result overwrites whatever
        // the loader produced.
        requestComicPages(true);
    }

    /**
     * The format string receives the ids in the order publisher, character, comic, issue.
     */
    private void requestComicPages(final boolean skipCache) {
        requestVolley(VolleyTags.GET_ISSUE_PAGES, String.format(Urls.GET_ISSUE_PAGES.link, mPublisherId, mCharacterId, mComicId, mIssueId), skipCache);
    }

    @Override
    public void OnSuccess(final VolleyTags volleyTag, final Object responseObject) {
        parseData(responseObject);
        insertOriginalCoverPhoto();
        mPagerAdapter.setPages(mPages);
        mPageSeekBar.setMax(mPages.size() - 1);
        showPageBar();
        // For manga the cover sits at the far end, so the pager opens there.
        if (mIsManga) {
            mViewPager.setCurrentItem(mPages.size());
        }
    }

    /**
     * Runs after the bulk insert, so stored rows never include the cover and each load adds it
     * again. Only the URL is set on this page. The index is size() to append for manga, otherwise
     * 0.
     */
    private void insertOriginalCoverPhoto() {
        final Page page = new Page();
        page.setPageUrl(mOriginalPhotoUrl);
        mPages.add(mIsManga ? mPages.size() : 0, page);
    }

    /**
     * Does not clear an earlier pending hide. The toggling callers remove it before calling here.
     */
    private void showPageBar() {
        mIsPageBarVisible = true;

        findViewById(R.id.page_layout).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        findViewById(R.id.page_layout).setVisibility(View.VISIBLE);

        mToolBar.animate().translationY(0).setInterpolator(new AccelerateInterpolator()).start();

        // Auto-hides the bar 3000 ms after it is shown.
        mHandler.postDelayed(mHideRunnable, 3000);
    }

    private void hidePageBar() {
        mIsPageBarVisible = false;
        findViewById(R.id.page_layout).startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        findViewById(R.id.page_layout).setVisibility(View.INVISIBLE);

        // Moves the toolbar up by its bottom edge so it slides fully off the top. INVISIBLE keeps
        // the layout space reserved.
        mToolBar.animate().translationY(-mToolBar.getBottom()).setInterpolator(new AccelerateInterpolator()).start();

    }

    /**
     * Expects a JSONArray. Each page object fills a Page and a ContentValues row whose column
     * names match those read in onLoadFinished, so stored rows load back the same way.
     */
    private void parseData(final Object responseObject) {
        if (responseObject != null) {
            final JSONArray responseArray = (JSONArray) responseObject;
            mPages = new ArrayList<Page>(responseArray.length());
            final ContentValues[] pagesValues = new ContentValues[responseArray.length()];
            for (int i = 0; i < responseArray.length(); i++) {
                final JSONObject pageObject = JSONUtils.optJSONObject(responseArray, i);
                if (pageObject != null) {
                    final ContentValues pageValues = new ContentValues();
                    final Page page = new Page();
                    page.setId(JSONUtils.optInt(pageObject, ParamsKeys.ID.key));
                    pageValues.put("id", page.getId());
                    page.setIssueId(JSONUtils.optInt(pageObject, ParamsKeys.ISSUE_ID.key));
                    pageValues.put("issue_id", page.getIssueId());
                    page.setPageFileName(JSONUtils.optString(pageObject, ParamsKeys.PAGE_FILE_NAME.key));
                    pageValues.put("page_file_name", page.getPageFileName());
                    page.setPageUrl(JSONUtils.optString(pageObject, ParamsKeys.PAGE_URL.key));
                    pageValues.put("page_url", page.getPageUrl());
                    pagesValues[i] = pageValues;
                    mPages.add(page);
                }
            }
            // Sorting here makes the network order match the loader's ORDER BY.
            sortPages();
            getContentResolver().bulkInsert(DBProvider.URI_COMIC_PAGES, pagesValues);
        }
    }

    private void sortPages() {
        Collections.sort(mPages, new PageComparator());
    }

    @Override
    public void OnError(final VolleyTags volleyTag, final VolleyError volleyError) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int loaderId, final Bundle arguments) {
        // The issue id is a bound argument. Ordering by id, descending for manga, matches
        // PageComparator.
        return new CursorLoader(this, DBProvider.URI_COMIC_PAGES, null, "issue_id = ?", new String[]{String.valueOf(mIssueId)}, "id" + (mIsManga ? " desc" : " asc"));
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == Loaders.COMIC_PAGES.id) {
            if (data != null) {
                mPages = new ArrayList<Page>(data.getCount());
                if (data.moveToFirst()) {
                    do {
                        final Page page = new Page();
                        page.setId(data.getInt(data.getColumnIndex("id")));
                        page.setIssueId(data.getInt(data.getColumnIndex("issue_id")));
                        page.setPageFileName(data.getString(data.getColumnIndex("page_file_name")));
                        page.setPageUrl(data.getString(data.getColumnIndex("page_url")));
                        mPages.add(page);
                    } while (data.moveToNext());
                }
                // Same post-processing as OnSuccess, but the page bar is not shown.
                insertOriginalCoverPhoto();
                mPagerAdapter.setPages(mPages);
                mPageSeekBar.setMax(mPages.size() - 1);
                if (mIsManga) {
                    mViewPager.setCurrentItem(mPages.size());
                }
            }
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Shows progress + 1 over the list size, e.g. progress 0 of 13 gives "1 / 13". Moving the
        // pager fires onPageSelected, whose setProgress gets the same value and so does not call
        // back here.
        mPageTextView.setText(progress + 1 + " / " + mPages.size());
        mViewPager.setCurrentItem(progress);

    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
        // While the thumb is dragged, the pending hide is cancelled so the bar stays visible.
        mHandler.removeCallbacks(mHideRunnable);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
        // Re-arms the three-second hide once dragging ends.
        mHandler.postDelayed(mHideRunnable, 3000);
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        // Cancels any pending hide first, so an old callback cannot hide a freshly shown bar
        // early.
        mHandler.removeCallbacks(mHideRunnable);
        if (mIsPageBarVisible) {
            hidePageBar();
        } else {
            showPageBar();
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final boolean isConsumed;
        // The toolbar's up arrow closes the reader.
        if (item.getItemId() == android.R.id.home) {
            finish();
            isConsumed = true;
        } else {
            isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Position 0 is shown as page 1. Syncing the seek bar keeps it in step with swipes.
        mPageTextView.setText(getString(R.string.page_nums, position + 1, mPages.size()));
        mPageSeekBar.setProgress(position);
        setScreenName("Page - " + (position + 1));
    }

    @Override
    public void onPageScrollStateChanged(final int state) {

    }

    @Override
    public void onClick(final View v) {
        // Same toggle as a single tap, with the same cancellation of any pending hide.
        mHandler.removeCallbacks(mHideRunnable);
        if (mIsPageBarVisible) {
            hidePageBar();
        } else {
            showPageBar();
        }
    }

    /**
     * Orders by page id: descending for manga, ascending otherwise, as the pages loader does. For
     * ids 3, 1, 2 outside manga mode the order is 1, 2, 3. It reads mIsManga when compare runs.
     */
    private class PageComparator implements Comparator<Page> {

        @Override
        public int compare(final Page page1, final Page page2) {
            return (mIsManga ? (page2.getId() - page1.getId()) : (page1.getId() - page2.getId()));
        }
    }
}
