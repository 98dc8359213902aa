/*
 * Runs one pull-to-refresh round on a PullToRefreshLayout under Robolectric and prints the header
 * after each step. The list comes from initUI, so the fragment has to be committed first, because
 * its nav bar is passed in as the reference view. Touches go to the list's dispatchTouchEvent,
 * which hands them to the pull tracking before the list sees them. Every print also names the last
 * RefreshListener callback, so the output shows which step started a refresh.
 */
package com.tumapps.drtv.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.views.pulltorefresh.PullToRefreshLayout;
import com.obvizo.v2.data.SettingsConstants;
import com.tumapps.drtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen's part, hosted by Robolectric: it attaches a list to a PullToRefreshLayout, the user
 * drags it down past the header, and the screen ends the refresh. Each step prints the header.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshExample implements PullToRefreshLayout.RefreshListener
{
    private PullToRefreshLayout layout;
    /**
     * Shown by print until one of the RefreshListener callbacks overwrites it with its own name.
     */
    private String received = "nothing";

    @Test
    public void pullDownToRefresh()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        layout = new PullToRefreshLayout(activity);
        View strip = new View(activity);
        // A 0 px strip, handed to initUI below as its strip argument.
        layout.addView(strip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));
        root.addView(layout);
        activity.setContentView(root);
        SimpleNavbarFragment fragment = new SimpleNavbarFragment();
        // commitNow creates the fragment's view at once, so fragment.mNavbar is already set when
        // initUI reads it.
        activity.getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();

        ListView list = (ListView) layout.initUI(activity, this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 48, 0, strip, fragment.mNavbar,
                SettingsConstants.CategoryTemplate.DEFAULT, "live", fragment);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"Morning news", "Weather", "Sport"}));
        // Runs the work queued on the main looper, so the list is laid out with its rows before
        // the first print.
        shadowOf(Looper.getMainLooper()).idle();
        print("list attached");

        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Fifteen moves of 20 px take the finger from y 100 to 400. With the delegate's ratio of
        // 0.5, the pull follows 150 px of the 300 px drag.
        for (int y = 120; y <= 400; y += 20)
        {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        print("dragged down 300 px");
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();
        print("released");

        layout.hidePullToRefresh(true);
        shadowOf(Looper.getMainLooper()).idle();
        print("hidePullToRefresh(true)");
    }

    private void print(String step)
    {
        String label = "";
        // If more than one label is visible, the last one in this order wins; if none is visible,
        // the label stays empty.
        for (int id : new int[] {R.id.ptr_pulldown, R.id.ptr_release, R.id.ptr_loading})
        {
            if (layout.findViewById(id).getVisibility() == View.VISIBLE)
            {
                label = ((TextView) layout.findViewById(id)).getText().toString();
            }
        }
        String update = ((TextView) layout.findViewById(R.id.ptr_update)).getText().toString();
        System.out.println(step + ": header shows \"" + label + "\", \"" + update + "\"; RefreshListener received " + received);
    }

    @Override
    public void onRefreshPTR()
    {
        received = "onRefreshPTR";
    }

    @Override
    public void onRefreshRTLM()
    {
        received = "onRefreshRTLM";
    }
}
