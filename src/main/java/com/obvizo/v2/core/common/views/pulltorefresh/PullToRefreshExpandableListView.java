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

    /**
     * Sends pulls and scrolls to the layout, and adds a blank header so that the first item starts
     * below the bars, and a blank footer when listViewFooter is above 0.
     */
    public void initUI(PullToRefreshLayout layout, int swipeRefreshHeight, int listViewFooter)
    {
        addHeaderView(PullToRefreshDelegate.createSpacer(getContext(), swipeRefreshHeight), null, false);
        if (listViewFooter > 0)
        {
            addFooterView(PullToRefreshDelegate.createSpacer(getContext(), listViewFooter), null, false);
        }
        mDelegate.initUI(layout);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return mDelegate.dispatchTouchEvent(ev, super::dispatchTouchEvent);
    }
}
