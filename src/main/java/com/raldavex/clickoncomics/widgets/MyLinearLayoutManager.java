package com.raldavex.clickoncomics.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the lists nested in a row. Like every LinearLayoutManager it measures the
 * list to its items, so a list of wrap_content height is as tall as its items.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Passes every argument straight to LinearLayoutManager and adds nothing to it.
     */
    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
