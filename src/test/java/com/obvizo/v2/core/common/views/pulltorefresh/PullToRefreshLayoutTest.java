/*
 * Checks PullToRefreshLayout under Robolectric through the calls a screen makes. setUp builds a
 * laid-out Activity holding the layout with a 10 px strip and a 30 px reference view, and commits
 * a nav bar fragment at once. The test serves as both listeners and records each callback name in
 * calls, in the order they arrive. Drags go through the list's own dispatchTouchEvent, so they
 * pass the pull delegate just as real touches do.
 */
package com.obvizo.v2.core.common.views.pulltorefresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.tumapps.drtv.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The layout's jobs, through a list attached as a screen attaches it, in a laid-out Activity. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest implements PullToRefreshLayout.RefreshListener, PullToRefreshLayout.HeaderListener
{
    /**
     * Names of the listener callbacks in arrival order; tests compare the whole list or count its
     * entries.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by onListScroll, and cleared before the scroll that checks it.
     */
    private boolean scrolled;
    private Activity activity;
    private PullToRefreshLayout layout;
    private SimpleNavbarFragment fragment;
    private View strip;
    /**
     * Passed to initUI as the reference view. The strip and nav bar margins follow its bottom,
     * which is 30 px after layout or whatever a test sets directly.
     */
    private View ref;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        root.setId(View.generateViewId());
        layout = new PullToRefreshLayout(activity);
        layout.setOnHeaderListener(this);
        strip = new View(activity);
        // 10 px tall, so a test can tell whether initUI resized it.
        layout.addView(strip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 10));
        ref = new View(activity);
        layout.addView(ref, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 30));
        root.addView(layout);
        activity.setContentView(root);
        fragment = new SimpleNavbarPagerFragment();
        // Committed at once so its views, mNavbar among them, exist before any initUI call.
        activity.getFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
    }

    /** initUI with a list of the given number of items; the "live" section has one subsection and one sorting target. */
    private ListView attach(int items)
    {
        ListView list = (ListView) layout.initUI(activity, this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 48, 0, strip, ref, CategoryTemplate.DEFAULT, "live", fragment);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(items, "Item")));
        idle();
        return list;
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
    }

    /** Presses at fromY and moves to toY in ten steps, without lifting the finger. */
    private static void press(View view, float fromY, float toY)
    {
        touch(view, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 10; i++)
        {
            // Step i of ten lies i tenths of the way along; for example, 100 to 400 goes 130, 160,
            // and so on up to 400.
            touch(view, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 10);
        }
    }

    private static void drag(View view, float fromY, float toY)
    {
        press(view, fromY, toY);
        touch(view, MotionEvent.ACTION_UP, toY);
        idle();
    }

    private boolean shows(int id)
    {
        return layout.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static int topMargin(View view)
    {
        return ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
    }

    @Test
    public void headerAndFooterTakeTextsAndColoursFromSettings() throws Exception
    {
        TextView pullDown = layout.findViewById(R.id.ptr_pulldown);
        TextView pullUp = layout.findViewById(R.id.rtlm_pulldown);
        assertEquals(Languages.getPullToRefreshPullDown(), pullDown.getText().toString());
        assertEquals(Languages.getReleaseToLoadMorePullUp(), pullUp.getText().toString());
        assertEquals(Languages.getReleaseToLoadMoreRelease(), ((TextView) layout.findViewById(R.id.rtlm_release)).getText().toString());
        assertEquals(Settings.getGbsettingsNavbarPulltorefresh(), pullDown.getCurrentTextColor());
        assertEquals(Settings.getGbsettingsLoadmoreTextcolor(), pullUp.getCurrentTextColor());
        String update = ((TextView) layout.findViewById(R.id.ptr_update)).getText().toString();
        assertTrue(update, update.matches("Last update: \\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

        // Read again from the raw file, so the put below changes a fresh copy and the finally
        // block can restore the exact original.
        String settings = new String(Settings.class.getResourceAsStream("/settings.json").readAllBytes(), StandardCharsets.UTF_8);
        Settings.load(new JSONObject(settings).put("lang", "jp"));
        try
        {
            // A new layout is needed to see the change, because the one from setUp already filled
            // its header under the old settings.
            update = ((TextView) new PullToRefreshLayout(activity).findViewById(R.id.ptr_update)).getText().toString();
            assertTrue(update, update.matches("Last update: \\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        }
        finally
        {
            // Settings is static, so it is restored even when the assertion fails, keeping the
            // change out of other tests.
            Settings.load(new JSONObject(settings));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arrowsAreTintedWithTheSettingsColours()
    {
        // NATIVE graphics mode makes the bitmap hold real pixels, so getPixel returns the drawn
        // colours.
        Bitmap arrow = ((BitmapDrawable) ((ImageView) layout.findViewById(R.id.ptr_img)).getDrawable()).getBitmap();
        assertEquals(Settings.getGbsettingsNavbarPulltorefresh(), arrow.getPixel(arrow.getWidth() / 2, arrow.getHeight() / 2));
        // The corner stays clear: only the arrow's shape takes the colour.
        assertEquals(Color.TRANSPARENT, arrow.getPixel(0, 0));
        arrow = ((BitmapDrawable) ((ImageView) layout.findViewById(R.id.rtlm_img)).getDrawable()).getBitmap();
        assertEquals(Settings.getGbsettingsLoadmoreTextcolor(), arrow.getPixel(arrow.getWidth() / 2, arrow.getHeight() / 2));
    }

    @Test
    public void eachListTypeGivesItsPullViewAndCarriesPulls()
    {
        PullToRefreshLayout.AbsListViewType[] types = PullToRefreshLayout.AbsListViewType.values();
        // Indexed in the same order as values(), so this array must follow the enum's declaration
        // order.
        Class<?>[] expected = {PullToRefreshListView.class, PullToRefreshStaggeredGridView.class, PullToRefreshExpandableListView.class};
        for (int i = 0; i < types.length; i++)
        {
            // The casts choose the initUI overload: the first type takes the pager fragment, and
            // the others run with a null SimpleNavbarFragment.
            View view = i == 0 ? layout.initUI(activity, this, types[i], 48, 20, strip, ref, CategoryTemplate.DEFAULT, "live", (SimpleNavbarPagerFragment) fragment)
                    : layout.initUI(activity, this, types[i], 48, 20, strip, ref, CategoryTemplate.DEFAULT, "live", (SimpleNavbarFragment) null);
            assertSame(expected[i], view.getClass());
            assertSame(layout, view.getParent());
            idle();
            // A 300 px drag from the top refreshes every type, since each view passes its touches
            // through the same delegate.
            drag(view, 100, 400);
            layout.hidePullToRefresh(true);
        }
        assertEquals(3, Collections.frequency(calls, "onRefreshPTR"));
        // initUIwithHeader takes the same arguments and, for the photo type, also gives a
        // staggered grid.
        View view = layout.initUIwithHeader(activity, this, PullToRefreshLayout.AbsListViewType.GRIDVIEW_PHOTO_PINTEREST, 48, 0, strip, ref, CategoryTemplate.DEFAULT, "live", fragment);
        assertSame(PullToRefreshStaggeredGridView.class, view.getClass());
    }

    @Test
    public void stripIsResizedOnlyForSectionsWithSeveralSubsectionsOrSortingTargets()
    {
        // Neither a single subsection and target (live) nor a section that isn't found moves the
        // strip from its own 10 px.
        for (String section : new String[] {"live", "unknown", null})
        {
            layout.initUI(activity, this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 48, 0, strip, ref, CategoryTemplate.CIRCLEBAND, section, fragment);
            assertEquals(10, strip.getLayoutParams().height);
        }
        // news has several subsections or targets, so here the strip takes the summed height.
        layout.initUI(activity, this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 48, 0, strip, ref, CategoryTemplate.CIRCLEBAND, "news", fragment);
        // navbar 48 + circle band 80 + sorting tab 40
        assertEquals(168, strip.getLayoutParams().height);
    }

    @Test
    public void pullDownPastTheHeaderRefreshesAndAShortPullSlidesBack()
    {
        ListView list = attach(3);
        // A 50 px drag pulls only 25 px, too little to refresh, so the header keeps its pull-down
        // text.
        drag(list, 100, 150);
        assertEquals(List.of(), calls);
        assertTrue(shows(R.id.ptr_pulldown));
        assertTrue(list.isEnabled());

        // press keeps the finger down, so the header can be read mid-pull once the 150 px pull has
        // gone past the release point.
        press(list, 100, 400);
        assertTrue(shows(R.id.ptr_release));
        assertFalse(shows(R.id.ptr_pulldown));
        touch(list, MotionEvent.ACTION_UP, 400);
        // The refresh callback comes before the header listener's expand callback.
        assertEquals(List.of("onRefreshPTR", "onPullUpExpandWithRefreshing"), calls);
        assertTrue(shows(R.id.ptr_loading));
        assertTrue(shows(R.id.ptr_progress));
        assertTrue(layout.isPtrRefreshed());
    }

    @Test
    public void hidePullToRefreshResetsTheHeaderAndRedatesOnlyOnSuccess()
    {
        ListView list = attach(3);
        TextView update = layout.findViewById(R.id.ptr_update);
        drag(list, 100, 400);
        // A marker, so the test can tell whether the hide rewrote the date.
        update.setText("old");
        // false ends the refresh without touching the date; true, further down, rewrites it to
        // start with the last-update label and a space.
        layout.hidePullToRefresh(false);
        assertEquals("old", update.getText().toString());
        assertTrue(shows(R.id.ptr_pulldown));
        assertTrue(shows(R.id.ptr_img));
        assertFalse(shows(R.id.ptr_loading));
        assertFalse(shows(R.id.ptr_progress));
        assertTrue(list.isEnabled());
        assertEquals("onFinishLoading", calls.get(calls.size() - 1));

        drag(list, 100, 400);
        layout.hidePullToRefresh(true);
        assertTrue(update.getText().toString().startsWith(Languages.getPullToRefreshLastUpdate() + " "));
        assertEquals(2, Collections.frequency(calls, "onRefreshPTR"));

        // Under the nav bar the list rests lower after release; the hide starts from there.
        layout.setIsImageUnderNavBar(true);
        drag(list, 100, 400);
        // Advances the paused looper's clock by 300 ms so the release movement settles before its
        // resting offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float resting = list.getTranslationY();
        layout.hidePullToRefresh(true);
        assertEquals(resting, list.getTranslationY(), 0f);
    }

    @Test
    public void pullUpAtTheBottomLoadsMoreUntilSwitchedOff()
    {
        ListView list = attach(3);
        // The three rows fit, so the list is at both ends, and the upward first move makes the
        // delegate treat the drag as a pull up from the bottom.
        drag(list, 400, 100);
        assertEquals(List.of("onRefreshRTLM"), calls);
        assertTrue(shows(R.id.releasetoloadmore));
        assertTrue(shows(R.id.rtlm_loading));
        layout.hideReleaseToLoadMore();
        assertTrue(shows(R.id.rtlm_pulldown));
        assertFalse(shows(R.id.rtlm_loading));
        assertFalse(layout.isRtlmRefreshed());

        // With both switches on, neither a pull up nor a pull down calls back any more.
        layout.setNoMore(true);
        layout.setNoRefresh(true);
        drag(list, 400, 100);
        drag(list, 100, 400);
        assertEquals(List.of("onRefreshRTLM"), calls);
    }

    @Test
    public void scrollingTheListMovesTheStripAndTheNavBar()
    {
        ListView list = attach(30);
        scrolled = false;
        // The scroll reaches onMove through the delegate's scroll listener, and from there
        // onListScroll, which sets scrolled.
        list.scrollListBy(20);
        assertTrue(scrolled);
        // The reference view's bottom is 30 and the strip's full height (the nav bar's) 48.
        assertEquals(30 - 48, topMargin(strip));
        assertEquals(30 - 48, topMargin(fragment.mNavbar));
        // The nav bar's content is scaled to the part of the bar still shown.
        Animation scale = fragment.mNavbar.getChildAt(0).getAnimation();
        // Any size works here: the pivot is relative, and only the scale factor is checked.
        scale.initialize(10, 10, 10, 10);
        Transformation transformation = new Transformation();
        // The animation has a 0 ms duration with fill after, so any time past its start gives its
        // end scale of 30/48.
        scale.getTransformation(AnimationUtils.currentAnimationTimeMillis() + 1, transformation);
        float[] matrix = new float[9];
        transformation.getMatrix().getValues(matrix);
        assertEquals(30 / 48f, matrix[Matrix.MSCALE_Y], 0.001f);
    }

    @Test
    public void onMoveClampsTheStripAndForcesTheNavBarUpAfterRepeatedHiddenCalls()
    {
        ListView list = attach(30);
        // setBottom sets the reference view's bottom without a layout pass, so onMove reads 100 at
        // once.
        ref.setBottom(100);
        // A bottom of 100 would give a margin of 52; it is held at 0, which shows the bar fully.
        layout.onMove(0, list, null, 0, 5, 30);
        assertEquals(0, topMargin(strip));
        assertEquals(0, topMargin(fragment.mNavbar));
        // -5 - 48 = -53 goes past the bar's height, so it is held at -48, which hides the bar
        // fully.
        ref.setBottom(-5);
        layout.onMove(0, list, null, 0, 5, 30);
        assertEquals(-48, topMargin(strip));
        assertEquals(-48, topMargin(fragment.mNavbar));
        // With the bar's bottom at 0 its content is hidden, as Navbar.checkNavBarLayout does for
        // any bottom of 0 or less.
        assertEquals(View.INVISIBLE, fragment.mNavbar.getChildAt(0).getVisibility());
        // A list that shows at most one child places the strip fully expanded.
        layout.onMove(0, new ListView(activity), null, 0, 0, 0);
        assertEquals(0, topMargin(strip));
        assertEquals(0, topMargin(fragment.mNavbar));
        assertEquals(View.VISIBLE, fragment.mNavbar.getChildAt(0).getVisibility());

        // With the reference view gone, the strip goes to twice the bar's height, -96, on every
        // call.
        ref.setVisibility(View.GONE);
        for (int i = 1; i <= 4; i++)
        {
            layout.onMove(0, list, null, 0, 5, 30);
            assertEquals(-2 * 48, topMargin(strip));
            assertEquals(0, topMargin(fragment.mNavbar));
        }
        // The fifth call in a row moves the bar up by its full height.
        layout.onMove(0, list, null, 0, 5, 30);
        assertEquals(-48, topMargin(fragment.mNavbar));
    }

    @Test
    public void aFixedNavBarStays()
    {
        // Set straight on the fragment before attach, replacing the effect that onCreateView read
        // from Settings.
        fragment.mNavBarEffect = NavbarEffect.FIXED;
        ListView list = attach(30);
        ref.setBottom(10);
        layout.onMove(0, list, null, 0, 5, 30);
        assertEquals(10 - 48, topMargin(strip));
        assertEquals(0, topMargin(fragment.mNavbar));
    }

    @Test
    public void displayNavBarMovesTheNavBarAsOnMoveDoesForTheRecyclerView()
    {
        attach(30);
        RecyclerView recycler = new RecyclerView(activity);
        // A recycler with no children, like the empty list in the onMove test, leaves the bar
        // fully shown.
        layout.displayNavBar(48, 0, recycler, 0, 0, 0);
        assertEquals(0, topMargin(fragment.mNavbar));
        recycler.addView(new View(activity));
        recycler.addView(new View(activity));
        ref.setBottom(10);
        // With two children, the bar follows the reference view's bottom, 10 - 48 = -38, just as
        // onMove does for a list.
        layout.displayNavBar(48, 0, recycler, 0, 2, 2);
        assertEquals(10 - 48, topMargin(fragment.mNavbar));
    }

    @Override
    public void onRefreshPTR()
    {
        calls.add("onRefreshPTR");
    }

    @Override
    public void onRefreshRTLM()
    {
        calls.add("onRefreshRTLM");
    }

    @Override
    public void onFinishLoading()
    {
        calls.add("onFinishLoading");
    }

    @Override
    public void onListScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        scrolled = true;
    }

    /**
     * No assertion needs the expand callbacks other than onPullUpExpandWithRefreshing, so these
     * record nothing.
     */
    @Override
    public void onPullMoveExpand(float currentY, float moveDelta)
    {
    }

    @Override
    public void onPullUpExpand(float currentY)
    {
    }

    @Override
    public void onPullUpExpandWithRefreshing(float currentY)
    {
        calls.add("onPullUpExpandWithRefreshing");
    }
}
