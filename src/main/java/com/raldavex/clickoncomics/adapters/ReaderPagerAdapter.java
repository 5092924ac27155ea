/*
 * Serves reader pages to a ViewPager, one zoomable image per page, loaded by URL through the
 * shared ImageLoader. A single host object supplies the Context, the double-tap listener for each
 * image and the click listener for the progress overlay. instantiateItem inflates each page view
 * fresh and destroyItem removes it. Because getItemPosition returns POSITION_NONE, every page is
 * rebuilt after setPages.
 */
package com.raldavex.clickoncomics.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.raldavex.clickoncomics.R;
import com.raldavex.clickoncomics.models.Page;
import com.raldavex.clickoncomics.widgets.TouchImageView;

import java.util.List;

public class ReaderPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private GestureDetector.OnDoubleTapListener mDoubleTapListener;
    private View.OnClickListener mOnClickListener;
    private final ImageLoader mImageLoader;
    private List<Page> mPages;

    /**
     * The host must be a Context and implement both listener interfaces, or the casts throw
     * ClassCastException here.
     */
    public ReaderPagerAdapter(Object host) {
        mContext = (Context) host;
        mDoubleTapListener = (GestureDetector.OnDoubleTapListener) host;
        mOnClickListener = (View.OnClickListener) host;
        mImageLoader = ImageLoader.getInstance();
    }

    public void setPages(List<Page> pages) {
        this.mPages = pages;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // No root is passed, so the view is built detached and added to the container below.
        View view = View.inflate(container.getContext(), R.layout.pager_item_reader, null);
        TouchImageView contentImageView = (TouchImageView) view.findViewById(R.id.image_view);
        contentImageView.setOnDoubleTapListener(mDoubleTapListener);
        final View progressLayout = view.findViewById(R.id.progress_layout);
        mImageLoader.displayImage(mPages.get(position).getPageUrl(), contentImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // view is the TouchImageView given to displayImage, hence the cast; its zoom is
                // reset to 1 once the bitmap arrives.
                progressLayout.setVisibility(View.GONE);
                ((TouchImageView) view).setZoom(1);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressLayout.setVisibility(View.GONE);
            }
        });
        container.addView(view, 0);
        // The overlay forwards taps to the host; it is hidden once a load finishes, fails or is
        // cancelled.
        progressLayout.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is the match.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treats every existing page as gone, so notifyDataSetChanged from setPages destroys and
        // re-creates all live pages with the new list.
        return POSITION_NONE;
    }

}
