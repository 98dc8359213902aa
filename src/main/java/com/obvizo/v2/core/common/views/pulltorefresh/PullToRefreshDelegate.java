package com.obvizo.v2.core.common.views.pulltorefresh;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * The touch and scroll tracking that the pull views share. A drag that goes down while the list
 * shows its top, or up while it shows its bottom, becomes a pull: the listener follows it through
 * onPullMove and onPullUp, and the list does not scroll meanwhile. Every scroll reaches onMove.
 */
public class PullToRefreshDelegate implements AbsListView.OnScrollListener
{
    /** The share of the finger's move that the pull follows. */
    private static final float PULL_RATIO = 0.5f;
    private final AbsListView mList;
    private OnPullListener mListener;
    /**
     * onScroll has no state of its own, so it passes on the last state seen here.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    /**
     * Raw Y is in screen coordinates, so moving the list during a pull does not change the
     * measured move.
     */
    private float mLastY;
    private float mCurrentY;
    private boolean mPulling;
    /**
     * Set when a pull starts and fixed until UP or CANCEL, so a pull never changes direction
     * partway through.
     */
    private boolean mTop;

    public PullToRefreshDelegate(AbsListView list)
    {
        mList = list;
    }

    /**
     * Sends the list's pulls and scrolls to the listener, and adds a blank header so that the first
     * item starts below the bars, and a blank footer when listViewFooter is above 0.
     */
    public void initUI(OnPullListener listener, int swipeRefreshHeight, int listViewFooter, Consumer<View> addHeaderView, Consumer<View> addFooterView)
    {
        // The header spacer is always added, even when its height is 0.
        addHeaderView.accept(createSpacer(swipeRefreshHeight));
        if (listViewFooter > 0)
        {
            addFooterView.accept(createSpacer(listViewFooter));
        }
        // The listener must be set first: setOnScrollListener calls onScroll straight away, and
        // onScroll uses mListener.
        mListener = listener;
        mList.setOnScrollListener(this);
    }

    private View createSpacer(int height)
    {
        View spacer = new View(mList.getContext());
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        return spacer;
    }

    /**
     * Hands the event to the pull tracking first; the list gets it after, or a cancel in its place
     * while a pull is under way.
     */
    public boolean dispatchTouchEvent(MotionEvent ev, Predicate<MotionEvent> list)
    {
        // When the event is not part of a pull, the list receives it unchanged.
        if (!onTouchEvent(ev))
        {
            return list.test(ev);
        }
        // The list gets a copy turned into a cancel, so it drops its own press or scroll. The copy
        // is recycled and must not be used after this.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        list.test(cancel);
        cancel.recycle();
        return true;
    }

    private boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records where the finger started; it never starts a pull.
                mLastY = ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float move = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Direction is checked only before a pull starts. Once a pull is under way, moves
                // in both directions are followed.
                if (!mPulling)
                {
                    if (move > 0 && isAtTop())
                    {
                        mTop = true;
                    }
                    else if (move < 0 && isAtBottom())
                    {
                        mTop = false;
                    }
                    else
                    {
                        return false;
                    }
                    mPulling = true;
                }
                // currentY is the pull's distance, 0 or more both ways.
                float moveDelta = Math.max((mTop ? move : -move) * PULL_RATIO, -mCurrentY);
                // The listener gets the distance before this move is added.
                mListener.onPullMove(mCurrentY, moveDelta, mTop);
                mCurrentY += moveDelta;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mPulling)
                {
                    return false;
                }
                mListener.onPullUp(mCurrentY, mTop);
                mPulling = false;
                // Reset so that the next gesture starts from 0.
                mCurrentY = 0;
                return true;
            default:
                // Other actions, such as extra pointers, are swallowed only while a pull is under
                // way.
                return mPulling;
        }
    }

    private boolean isAtTop()
    {
        // An empty list counts as at its top.
        return mList.getFirstVisiblePosition() == 0 && (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= mList.getPaddingTop());
    }

    private boolean isAtBottom()
    {
        int last = mList.getChildCount() - 1;
        // An empty list gives -1 on both sides of the comparison, so it counts as at its bottom
        // too.
        return mList.getLastVisiblePosition() == mList.getCount() - 1
                && (last < 0 || mList.getChildAt(last).getBottom() <= mList.getHeight() - mList.getPaddingBottom());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        mScrollState = scrollState;
        // The recycler view argument is always null from here, since this delegate serves only
        // AbsListViews.
        mListener.onMove(scrollState, view, null, view.getFirstVisiblePosition(), view.getChildCount(), view.getCount());
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        mListener.onMove(mScrollState, view, null, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public interface OnPullListener
    {
        void onPullMove(float currentY, float moveDelta, boolean top);

        void onPullUp(float currentY, boolean top);

        void onMove(int scrollState, AbsListView listView, RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
