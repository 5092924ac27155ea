package com.raldavex.clickoncomics.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The reader's pager of TouchImageView pages. A zoomed page that can still pan keeps the swipe,
 * as ViewPager asks its children whether they can scroll before it turns the page.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    /**
     * The constructor layout inflation calls; without it the pager could not be declared in XML.
     */
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
