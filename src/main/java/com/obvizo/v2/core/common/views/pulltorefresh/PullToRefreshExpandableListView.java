/*
 * Routes every touch through a PullToRefreshDelegate before the expandable list's own handling.
 * initUI registers the layout as the delegate's pull and scroll listener.
 */
package com.obvizo.v2.core.common.views.pulltorefresh;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/** An expandable list whose pulls and scrolls reach a {@link PullToRefreshLayout}. */
public class PullToRefreshExpandableListView extends ExpandableListView
{
    private final PullToRefreshDelegate mDelegate = new PullToRefreshDelegate(this);

    public PullToRefreshExpandableListView(Context context)
    {
        super(context);
    }

    /** See {@link PullToRefreshDelegate#initUI}. */
    public void initUI(PullToRefreshLayout layout, int swipeRefreshHeight, int listViewFooter)
    {
        // The spacers go in as non-selectable views with no data.
        mDelegate.initUI(layout, swipeRefreshHeight, listViewFooter, v -> addHeaderView(v, null, false), v -> addFooterView(v, null, false));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // super::dispatchTouchEvent is the list's normal handling, which the delegate either calls
        // or replaces with a cancel.
        return mDelegate.dispatchTouchEvent(ev, super::dispatchTouchEvent);
    }
}
