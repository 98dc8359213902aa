/*
 * Wraps a scrolling list in a RelativeLayout that has a pull-down refresh header above it and a
 * pull-up load-more footer below it, and it moves the navigation bar and the strip under it as the
 * list scrolls. The constructors inflate the header and the footer. One of the initUI variants
 * then computes the bar heights, builds the list child and adds it, handing this layout to the
 * child. As a PullToRefreshDelegate.OnPullListener, the layout receives onPullMove, onPullUp and
 * onMove calls. A release past the header or footer height locks the layout into a loading state
 * and calls the RefreshListener, and only hidePullToRefresh or hideReleaseToLoadMore clears that
 * state.
 */
package com.obvizo.v2.core.common.views.pulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.tumapps.drtv.R;

import java.util.Date;

public class PullToRefreshLayout extends RelativeLayout implements PullToRefreshDelegate.OnPullListener
{
    private static final String TAG = PullToRefreshLayout.class.getSimpleName();
    /**
     * Refresh header container. Its measured height is the distance a top pull must pass to
     * trigger a refresh, plus navBarHeight when isImageUnderNavBar is set.
     */
    private RelativeLayout pullToRefresh;
    private ImageView ptr_img;
    private ProgressBar ptr_progress;
    private TextView ptr_pulldown;
    private TextView ptr_release;
    private TextView ptr_loading;
    private TextView ptr_update;
    /**
     * Load-more footer container. Its measured height is the distance a bottom pull must pass to
     * trigger onRefreshRTLM.
     */
    private RelativeLayout releaseToLoadMore;
    private ImageView rtlm_img;
    private ProgressBar rtlm_progress;
    private TextView rtlm_pulldown;
    private TextView rtlm_release;
    private TextView rtlm_loading;
    /**
     * Localised label that getUpdateDate prefixes to the current timestamp.
     */
    private String lastUpdate;
    /**
     * The list child added by the latest initUI call, and the target of every list animation. It
     * is null until an initUI variant runs, so pull and move callbacks must not arrive before
     * then.
     */
    private View view;
    private TranslateAnimation animPtr;
    private TranslateAnimation animRtlm;
    /**
     * Arrow-flipped flag shared by the header and footer arrows. It makes each flip animation run
     * once per threshold crossing and not on every move event. onPullUp resets it.
     */
    private boolean imgAnimated;
    private RefreshListener listener;
    /**
     * True from a successful top release until hidePullToRefresh. While it is set, onPullMove and
     * onPullUp ignore all input, top and bottom.
     */
    private boolean ptrRefreshed;
    /**
     * True from a successful bottom release until hideReleaseToLoadMore. Like ptrRefreshed, it
     * blocks all further pull handling.
     */
    private boolean rtlmRefreshed;
    /**
     * When true, bottom pulls are ignored entirely and the footer never appears.
     */
    private boolean mNoMore;
    /**
     * When true, top pulls are ignored entirely, including the header listener callbacks and the
     * underNavBar resizing.
     */
    private boolean mNoRefresh;
    private HeaderListener mHeaderListener;
    private int screenWidth;
    /**
     * When true, navBarHeight is added to the header trigger threshold and the list resting
     * offset, and onPullMove resizes underNavBar while dragging.
     */
    private boolean isImageUnderNavBar;
    private View underNavBar;
    private View underNavBarRef;
    private int navBarHeight;
    /**
     * Full height of the strip under the navigation bar: navBarHeight plus circleHeight. It is
     * both the upper clamp for its top margin in onMove and the header's resting offset while
     * refreshing.
     */
    private int underNavBarHeight;
    /**
     * Height of the template band plus the sorting tab when present. For templates other than the
     * three named ones it is not reassigned, so it keeps its earlier value, which is 0 on a fresh
     * instance.
     */
    private int circleHeight;
    private SettingsConstants.CategoryTemplate mTemplate;
    private boolean mHasSortingTargets;
    private int mSortingTabHeight;
    /**
     * True only when the fragment's navbar effect is HIDE. It is set in the same block that
     * assigns mFragment, so mFragment is non-null whenever this is true.
     */
    private boolean navBarDisparition;
    private SimpleNavbarFragment mFragment;
    /**
     * Last scale passed to setAspectScaleAnim, so the next scale animation starts where the
     * previous one ended. It starts at 1, fully shown.
     */
    private float previousNavBarScaleY = 1f;
    /**
     * Counts calls to forceNavBarLayoutInvisible. Nothing shown here resets it.
     */
    private int countFromInit;

    /**
     * Every constructor runs initPullToRefresh, so the header and footer views exist before any
     * initUI variant adds the list child.
     */
    public PullToRefreshLayout(Context context)
    {
        super(context);
        initPullToRefresh(context);
    }

    /**
     * Constructor for xml Layout/View Component.
     *
     * @param context
     *            the {@link Context} in which view is associated.
     * @param attrs
     *            the {@link AttributeSet}.
     */
    public PullToRefreshLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initPullToRefresh(context);
    }

    /**
     * Constructor for xml Layout/View Component.
     *
     * @param context
     *            the {@link Context} in which view is associated.
     * @param attrs
     *            the {@link AttributeSet}.
     * @param defStyle
     *            the style.
     */
    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initPullToRefresh(context);
    }

    /**
     * Null is allowed. Every call site checks mHeaderListener for null before use.
     */
    public void setOnHeaderListener(HeaderListener headerListener)
    {
        mHeaderListener = headerListener;
    }

    /**
     * Returns 0 until the header has been laid out.
     */
    public int getPullToRefreshHeight()
    {
        return pullToRefresh.getHeight();
    }

    public void setIsImageUnderNavBar(boolean isImageUnderNavBar)
    {
        this.isImageUnderNavBar = isImageUnderNavBar;
    }

    /**
     * Inflates and configures the header and footer. The refs it stores are used by every later
     * method, so it must run before any pull callback. The constructors already call it.
     */
    public void initPullToRefresh(Context context)
    {
        Resources resources = getResources();
        screenWidth = resources.getDisplayMetrics().widthPixels;

        // attachToRoot is true, so the header becomes a child of this layout and findViewById on
        // this can locate it.
        LayoutInflater.from(context).inflate(R.layout.common_pulltorefresh, this, true);

        pullToRefresh = findViewById(R.id.pulltorefresh);

        ptr_img = pullToRefresh.findViewById(R.id.ptr_img);
        ptr_progress = pullToRefresh.findViewById(R.id.ptr_progress);
        ptr_pulldown = pullToRefresh.findViewById(R.id.ptr_pulldown);
        ptr_release = pullToRefresh.findViewById(R.id.ptr_release);
        ptr_loading = pullToRefresh.findViewById(R.id.ptr_loading);
        ptr_update = pullToRefresh.findViewById(R.id.ptr_update);

        ptr_pulldown.setText(Languages.getPullToRefreshPullDown());
        ptr_release.setText(Languages.getPullToRefreshRelease());
        ptr_loading.setText(Languages.getPullToRefreshLoading());
        lastUpdate = Languages.getPullToRefreshLastUpdate();
        // The update label starts with the construction time. Only a successful hidePullToRefresh
        // changes it afterwards.
        ptr_update.setText(getUpdateDate());

        int textColor = Settings.getGbsettingsNavbarPulltorefresh();
        ptr_pulldown.setTextColor(textColor);
        ptr_release.setTextColor(textColor);
        ptr_loading.setTextColor(textColor);
        ptr_update.setTextColor(textColor);
        // The arrow bitmap is rebuilt from the drawable with the header text colour, so the arrow
        // and the labels share one colour setting.
        ptr_img.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(BitmapFactory.decodeResource(resources, R.drawable.pulltorefresharrowimage_retina), null, textColor));

        // Inflated after the header, so the footer sits later in the child order.
        LayoutInflater.from(context).inflate(R.layout.common_releasetoloadmore, this, true);

        releaseToLoadMore = findViewById(R.id.releasetoloadmore);

        rtlm_img = releaseToLoadMore.findViewById(R.id.rtlm_img);

        // A zero-duration rotation with fill-after leaves the footer arrow resting at 180 degrees,
        // the reverse of the header arrow, from the same bitmap. hideReleaseToLoadMore restores
        // this pose.
        RotateAnimation animImg = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        setAnim(animImg, 0, rtlm_img);

        rtlm_progress = releaseToLoadMore.findViewById(R.id.rtlm_progress);
        rtlm_pulldown = releaseToLoadMore.findViewById(R.id.rtlm_pulldown);
        rtlm_release = releaseToLoadMore.findViewById(R.id.rtlm_release);
        rtlm_loading = releaseToLoadMore.findViewById(R.id.rtlm_loading);

        rtlm_pulldown.setText(Languages.getReleaseToLoadMorePullUp());
        rtlm_release.setText(Languages.getReleaseToLoadMoreRelease());
        rtlm_loading.setText(Languages.getPullToRefreshLoading());

        // The footer uses its own colour setting, independent of the header.
        textColor = Settings.getGbsettingsLoadmoreTextcolor();
        rtlm_pulldown.setTextColor(textColor);
        rtlm_release.setTextColor(textColor);
        rtlm_loading.setTextColor(textColor);
        rtlm_img.setImageBitmap(UiUtils.createTexturedOrColoredBitmap(BitmapFactory.decodeResource(resources, R.drawable.pulltorefresharrowimage_retina), null, textColor));
    }

    /**
     * Computes the bar heights from the fragment and template, sizes underNavBar, then creates the
     * list child matching type, hands it this layout with the two pixel sizes, and adds it. It
     * returns that child. With a null fragment, navBarHeight, circleHeight and underNavBarHeight
     * keep their earlier values, 0 on a fresh instance.
     */
    public View initUI(Context context, RefreshListener listener, AbsListViewType type, int swipeRefreshHeight, int listViewFooter, final View underNavBar, View underNavBarRef,
            SettingsConstants.CategoryTemplate template, String sectionId, SimpleNavbarFragment fragment)
    {

        if (fragment != null)
        {
            navBarDisparition = fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;
            this.mFragment = fragment;
            final Resources resources = getResources();

            navBarHeight = resources.getDimensionPixelOffset(R.dimen.navbar_height);
            mSortingTabHeight = resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);

            // Example: navbar 56 px and circle band 80 px give circleHeight 80 and
            // underNavBarHeight 136. Adding a 40 px sorting tab raises them to 120 and 176.
            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.circleband_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.PAGER)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.category_pager_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else
            {
                underNavBarHeight = navBarHeight;
            }

            // The sorting tab counts only when more than one sorting target is enabled for the
            // section. It is added to both heights, so onMove's band subtraction also removes it.
            if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1)
            {
                underNavBarHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
                circleHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
            }
        }

        // Computed even with a null fragment, because onMove adds mSortingTabHeight whenever this
        // is true.
        mHasSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1;
        mTemplate = template;
        this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        // Runs after underNavBar and the heights are stored, because it reads both.
        setUnderNavbarHeight(sectionId);

        RelativeLayout.LayoutParams relativeParams;

        // Any type other than the two named ones, including LISTVIEW, gets a plain
        // PullToRefreshListView.
        if (type == AbsListViewType.EXPANDABLE_LISTVIEW)
        {
            PullToRefreshExpandableListView pullView = new PullToRefreshExpandableListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else if (type == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST)
        {
            PullToRefreshStaggeredGridView pullView = new PullToRefreshStaggeredGridView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else
        {
            PullToRefreshListView pullView = new PullToRefreshListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }

        // Added after the header and footer, so the list fills the layout and is drawn over them
        // until it is translated away.
        addView(view);

        return view;
    }

    /**
     * Sets underNavBar's height to underNavBarHeight only when the section has more than one
     * subsection or sorting target. In that case underNavBar must be non-null and sit in a
     * RelativeLayout, or the call or the cast throws.
     */
    private void setUnderNavbarHeight(String sectionId)
    {
        if (Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1 || Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1)
        {
            RelativeLayout.LayoutParams underNavlayoutparams = (RelativeLayout.LayoutParams) underNavBar.getLayoutParams();
            underNavlayoutparams.height = underNavBarHeight;
            underNavBar.setLayoutParams(underNavlayoutparams);
        }
    }

    /**
     * Same setup and child selection as the SimpleNavbarFragment initUI.
     */
    public View initUIwithHeader(Context context, RefreshListener listener, AbsListViewType type, int swipeRefreshHeight, int listViewFooter, final View underNavBar, View underNavBarRef,
            SettingsConstants.CategoryTemplate template, String sectionId, SimpleNavbarFragment fragment)
    {

        if (fragment != null)
        {
            navBarDisparition = fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;
            this.mFragment = fragment;
            final Resources resources = getResources();

            navBarHeight = resources.getDimensionPixelOffset(R.dimen.navbar_height);
            mSortingTabHeight = resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);

            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.circleband_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.PAGER)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.category_pager_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else
            {
                underNavBarHeight = navBarHeight;
            }

            if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1)
            {
                underNavBarHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
                circleHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
            }
        }

        mHasSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1;
        mTemplate = template;
        this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        RelativeLayout.LayoutParams relativeParams;

        if (type == AbsListViewType.EXPANDABLE_LISTVIEW)
        {
            PullToRefreshExpandableListView pullView = new PullToRefreshExpandableListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else if (type == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST)
        {
            PullToRefreshStaggeredGridView pullView = new PullToRefreshStaggeredGridView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else
        {
            PullToRefreshListView pullView = new PullToRefreshListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }

        addView(view);

        return view;
    }

    /**
     * Variant for pager fragments. It applies the same height rules and the same child selection
     * as the other initUI.
     */
    public View initUI(Context context, RefreshListener listener, AbsListViewType type, int swipeRefreshHeight, int listViewFooter, final View underNavBar, View underNavBarRef,
            SettingsConstants.CategoryTemplate template, String sectionId, SimpleNavbarPagerFragment fragment)
    {

        if (fragment != null)
        {
            navBarDisparition = fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;
            // This assignment compiles only because SimpleNavbarPagerFragment is a subtype of
            // SimpleNavbarFragment. onMove then reaches the navbar through that type.
            this.mFragment = fragment;
            final Resources resources = getResources();

            navBarHeight = resources.getDimensionPixelOffset(R.dimen.navbar_height);
            mSortingTabHeight = resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);

            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.circleband_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.PAGER)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.category_pager_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else
            {
                underNavBarHeight = navBarHeight;
            }

            if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1)
            {
                underNavBarHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
                circleHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
            }
        }

        mHasSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1;
        mTemplate = template;
        this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        GBLog.i(TAG, "initUI type " + type.toString());

        RelativeLayout.LayoutParams relativeParams;
        if (type == AbsListViewType.EXPANDABLE_LISTVIEW)
        {
            PullToRefreshExpandableListView pullView = new PullToRefreshExpandableListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else if (type == AbsListViewType.GRIDVIEW_PHOTO_PINTEREST)
        {
            PullToRefreshStaggeredGridView pullView = new PullToRefreshStaggeredGridView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else
        {
            PullToRefreshListView pullView = new PullToRefreshListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }

        addView(view);

        return view;
    }

    /**
     * Pager-fragment variant of initUIwithHeader. Unlike the others, it has no staggered-grid
     * branch.
     */
    public View initUIwithHeader(Context context, RefreshListener listener, AbsListViewType type, int swipeRefreshHeight, int listViewFooter, final View underNavBar,
            View underNavBarRef,
            SettingsConstants.CategoryTemplate template, String sectionId, SimpleNavbarPagerFragment fragment)
    {

        if (fragment != null)
        {
            navBarDisparition = fragment.mNavBarEffect == SettingsConstants.NavbarEffect.HIDE;
            this.mFragment = fragment;
            final Resources resources = getResources();

            navBarHeight = resources.getDimensionPixelOffset(R.dimen.navbar_height);
            mSortingTabHeight = resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);

            if (template == SettingsConstants.CategoryTemplate.CIRCLEBAND)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.circleband_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.PAGER)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.category_pager_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else if (template == SettingsConstants.CategoryTemplate.DROPDOWN)
            {
                circleHeight = resources.getDimensionPixelOffset(R.dimen.categorie_dropdown_top_container_height);
                underNavBarHeight = navBarHeight + circleHeight;
            }
            else
            {
                underNavBarHeight = navBarHeight;
            }

            if (Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1)
            {
                underNavBarHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
                circleHeight += resources.getDimensionPixelOffset(R.dimen.sorting_tab_height);
            }
        }

        mHasSortingTargets = Settings.getGbsettingsSectionsSortingTargetsEnabled(sectionId).size() > 1;
        mTemplate = template;
        this.underNavBarRef = underNavBarRef;
        this.underNavBar = underNavBar;
        this.listener = listener;

        setUnderNavbarHeight(sectionId);

        GBLog.i(TAG, "initUIwithHeader type " + type.toString());

        RelativeLayout.LayoutParams relativeParams;
        // GRIDVIEW_PHOTO_PINTEREST falls through to the plain list view here.
        if (type == AbsListViewType.EXPANDABLE_LISTVIEW)
        {
            PullToRefreshExpandableListView pullView = new PullToRefreshExpandableListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }
        else
        {
            PullToRefreshListView pullView = new PullToRefreshListView(context);
            pullView.initUI(this, swipeRefreshHeight, listViewFooter);
            relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pullView.setLayoutParams(relativeParams);
            view = pullView;
        }

        addView(view);

        return view;
    }

    /**
     * Ends a top refresh started by onPullUp. It does nothing unless ptrRefreshed is set, so
     * duplicate calls are harmless. It slides the list back from its resting offset to 0 and the
     * header out of view, restores the arrow and labels, and re-enables the list. It then notifies
     * the header listener.
     */
    public void hidePullToRefresh(boolean requestSucessful)
    {
        if (ptrRefreshed)
        {
            view.clearAnimation();
            // Starts from the same offset onPullUp animated the list to, header height plus
            // navBarHeight when the image sits under the navbar, so the list does not jump.
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0), 0);
            transAnimation.setDuration(200L);
            transAnimation.start();

            // The header moves from its loading position at underNavBarHeight to minus its height,
            // fully above the top.
            animPtr = new TranslateAnimation(0, 0, underNavBarHeight, -pullToRefresh.getHeight());
            setAnim(animPtr, 200, pullToRefresh);

            view.setEnabled(true);

            ptr_img.setVisibility(View.VISIBLE);
            ptr_progress.setVisibility(View.INVISIBLE);
            ptr_loading.setVisibility(View.INVISIBLE);
            ptr_pulldown.setVisibility(View.VISIBLE);

            // Only a successful refresh updates the timestamp. A failed one keeps the previous
            // time.
            if (requestSucessful)
            {
                ptr_update.setText(getUpdateDate());
            }

            // Cleared last, after the views are reset, which unlocks pull handling for the next
            // gesture.
            ptrRefreshed = false;

            if (mHeaderListener != null)
            {
                mHeaderListener.onFinishLoading();
            }
        }
    }

    /**
     * Ends a bottom load started by onPullUp. It does nothing unless rtlmRefreshed is set. The
     * list returns from minus the footer height to 0, and the footer slides from just above the
     * bottom edge to getHeight, below the visible area.
     */
    public void hideReleaseToLoadMore()
    {
        GBLog.d(TAG, "hideReleaseToLoadMore");
        if (rtlmRefreshed)
        {
            view.clearAnimation();
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", -releaseToLoadMore.getHeight(), 0);
            transAnimation.setDuration(200L);
            transAnimation.start();

            animRtlm = new TranslateAnimation(0, 0, getHeight() - releaseToLoadMore.getHeight(), getHeight());
            setAnim(animRtlm, 200, releaseToLoadMore);
            view.setEnabled(true);

            rtlm_img.setVisibility(View.VISIBLE);
            // onPullUp cleared the arrow's animation, which reset it to 0 degrees. This
            // zero-duration rotation puts it back at its 180-degree rest pose.
            RotateAnimation animImg = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            setAnim(animImg, 0, rtlm_img);

            rtlm_progress.setVisibility(View.INVISIBLE);
            rtlm_loading.setVisibility(View.INVISIBLE);
            rtlm_pulldown.setVisibility(View.VISIBLE);
            rtlmRefreshed = false;
        }
    }

    /**
     * Builds the update label. When Settings.getLang() equals "jp" it formats the current time
     * with DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm, otherwise with DATE_OUTPUT_FORMATTER_ddMMyy_HHmm.
     */
    private String getUpdateDate()
    {
        return "jp".contentEquals(Settings.getLang()) ? lastUpdate + " "
                + CommonConstants.DATE_OUTPUT_FORMATTER_yyyyMMdd_HHmm.getDateFormat().format(new Date()) : lastUpdate + " "
                + CommonConstants.DATE_OUTPUT_FORMATTER_ddMMyy_HHmm.getDateFormat().format(new Date());
    }

    /**
     * Follows a drag in progress. top selects the header side: positive currentY plus moveDelta
     * moves the list down. Otherwise the footer side mirrors the values to negatives, moving the
     * list up. Each call flips the arrow and swaps labels when the threshold is crossed, then
     * animates the list and the header or footer to the new position.
     */
    @Override
    public void onPullMove(float currentY, float moveDelta, boolean top)
    {
        GBLog.i(TAG, "onPullMove ");
        // No drag is handled while a refresh or load is pending, or when currentY is exactly 0.
        if (!ptrRefreshed && !rtlmRefreshed && currentY != 0)
        {
            if (top)
            {
                if (!mNoRefresh)
                {

                    float finalY = currentY + moveDelta;

                    // Example: header 100 px without the under-navbar offset. finalY 120 flips the
                    // arrow once, and a later move back to 90 flips it back. A finalY of exactly
                    // 100 matches neither branch, so the state stays as it was.
                    if (finalY > pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0) && !imgAnimated)
                    {
                        imgAnimated = true;

                        RotateAnimation animImg = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        setAnim(animImg, 200, ptr_img);
                        ptr_pulldown.setVisibility(View.INVISIBLE);
                        ptr_release.setVisibility(View.VISIBLE);
                    }
                    else if (finalY < pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0) && imgAnimated)
                    {
                        imgAnimated = false;

                        RotateAnimation animImg = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        setAnim(animImg, 200, ptr_img);
                        ptr_release.setVisibility(View.INVISIBLE);
                        ptr_pulldown.setVisibility(View.VISIBLE);
                    }

                    // startAnimation replaces any running animation on the view, so only the
                    // latest move's start and end positions apply. Fill-after holds the list there
                    // between events. The list is disabled while dragged.
                    TranslateAnimation animList = new TranslateAnimation(0, 0, currentY, finalY);
                    setAnim(animList, 1000, view);
                    view.setEnabled(false);

                    // The header tracks the list but is offset to sit just above it. Example:
                    // header 100, underNavBarHeight 136, no under-navbar offset, currentY 40 gives
                    // a header position of 40 - 100 + 136 = 76.
                    animPtr = new TranslateAnimation(0, 0, currentY - pullToRefresh.getHeight() + underNavBarHeight - (isImageUnderNavBar ? navBarHeight : 0), finalY
                            - pullToRefresh.getHeight() + underNavBarHeight - (isImageUnderNavBar ? navBarHeight : 0));
                    setAnim(animPtr, 1000, pullToRefresh);

                    // The currentY >= 0 check ensures the expand callback only ever receives
                    // non-negative offsets.
                    if (mHeaderListener != null && currentY >= 0)
                    {
                        mHeaderListener.onPullMoveExpand(currentY, moveDelta);
                    }

                    // While dragging, underNavBar is laid out from the top down to currentY,
                    // capped at underNavBarHeight once currentY exceeds navBarHeight.
                    if (isImageUnderNavBar)
                    {
                        if (currentY > navBarHeight)
                        {
                            underNavBar.setVisibility(View.VISIBLE);
                            underNavBar.layout(0, 0, screenWidth, underNavBarHeight);
                        }
                        else
                        {
                            underNavBar.setVisibility(View.VISIBLE);
                            underNavBar.layout(0, 0, screenWidth, (int) currentY);

                        }
                    }
                }
            }
            else if (!mNoMore)
            {
                releaseToLoadMore.setVisibility(View.VISIBLE);

                // Bottom pulls are mirrored: finalY is negative, moving the list up. The trigger
                // is finalY passing below minus the footer height.
                float finalY = -currentY - moveDelta;

                if (finalY < -releaseToLoadMore.getHeight() && !imgAnimated)
                {
                    imgAnimated = true;

                    // The footer arrow rests at 180 degrees, so crossing the threshold rotates it
                    // back to 0 and swaps the pull-up label for the release label.
                    RotateAnimation animImg = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, rtlm_img);
                    rtlm_pulldown.setVisibility(View.INVISIBLE);
                    rtlm_release.setVisibility(View.VISIBLE);
                }
                else if (finalY > -releaseToLoadMore.getHeight() && imgAnimated)
                {
                    imgAnimated = false;

                    RotateAnimation animImg = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    setAnim(animImg, 200, rtlm_img);
                    rtlm_release.setVisibility(View.INVISIBLE);
                    rtlm_pulldown.setVisibility(View.VISIBLE);
                }

                TranslateAnimation animList = new TranslateAnimation(0, 0, -currentY, finalY);
                setAnim(animList, 1000, view);
                view.setEnabled(false);

                // Adding getHeight positions the footer relative to the layout's bottom edge, so
                // it rises by the same distance as the list.
                animRtlm = new TranslateAnimation(0, 0, -currentY + getHeight(), finalY + getHeight());
                setAnim(animRtlm, 1000, releaseToLoadMore);
            }
        }
    }

    /**
     * Handles the release of a drag. Past the threshold, it enters the loading state, calls the
     * RefreshListener and parks the list at the header or footer height. Otherwise it animates
     * everything back to rest with the list re-enabled.
     */
    @Override
    public void onPullUp(float currentY, boolean top)
    {
        if (!ptrRefreshed && !rtlmRefreshed && currentY != 0)
        {
            if (top)
            {
                if (!mNoRefresh)
                {
                    // The same threshold as onPullMove. Releasing exactly at it counts as too
                    // short.
                    if (currentY > pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0))
                    {

                        view.setEnabled(false);

                        ptr_release.setVisibility(View.INVISIBLE);
                        ptr_loading.setVisibility(View.VISIBLE);

                        imgAnimated = false;
                        ptr_img.clearAnimation();

                        ptr_img.setVisibility(View.INVISIBLE);
                        ptr_progress.setVisibility(View.VISIBLE);

                        // Set before the listener call and the animations, so any pull events that
                        // arrive during the 200 ms settle are ignored.
                        ptrRefreshed = true;

                        listener.onRefreshPTR();

                        // clearAnimation drops the fill-after TranslateAnimation from onPullMove.
                        // The translationY property animator then takes over, starting from
                        // currentY, where the drag left the list visually.
                        view.clearAnimation();
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", currentY, pullToRefresh.getHeight() + (isImageUnderNavBar ? navBarHeight : 0));
                        transAnimation.setDuration(200L);
                        transAnimation.start();

                        // The header settles at underNavBarHeight, the start point
                        // hidePullToRefresh uses for its exit animation.
                        animPtr = new TranslateAnimation(0, 0, currentY - pullToRefresh.getHeight() + underNavBarHeight, underNavBarHeight);
                        setAnim(animPtr, 200, pullToRefresh);
                        if (mHeaderListener != null)
                        {
                            mHeaderListener.onPullUpExpandWithRefreshing(currentY);
                        }
                    }
                    else
                    {
                        view.setEnabled(true);

                        view.clearAnimation();
                        // A short pull snaps the list back to 0 and hides the header above the
                        // top.
                        ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", currentY, 0);
                        transAnimation.setDuration(200L);
                        transAnimation.start();

                        animPtr = new TranslateAnimation(0, 0, currentY - pullToRefresh.getHeight(), -pullToRefresh.getHeight());
                        setAnim(animPtr, 200, pullToRefresh);
                        if (mHeaderListener != null && currentY >= 0)
                        {
                            mHeaderListener.onPullUpExpand(currentY);
                        }
                    }

                    // Whether triggered or not, releasing a top pull hides the strip that
                    // onPullMove resized while dragging.
                    if (isImageUnderNavBar)
                    {
                        underNavBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
            else if (!mNoMore)
            {
                // Equivalent to currentY greater than the footer height. Example: footer 80 and
                // currentY 100 gives -100 < -80, which triggers a load.
                if (-currentY < -releaseToLoadMore.getHeight())
                {
                    view.setEnabled(false);

                    rtlm_release.setVisibility(View.INVISIBLE);
                    rtlm_loading.setVisibility(View.VISIBLE);

                    imgAnimated = false;
                    rtlm_img.clearAnimation();

                    rtlm_img.setVisibility(View.INVISIBLE);
                    rtlm_progress.setVisibility(View.VISIBLE);

                    rtlmRefreshed = true;

                    listener.onRefreshRTLM();

                    view.clearAnimation();
                    // The list parks at minus the footer height, which is where
                    // hideReleaseToLoadMore and getListY expect it.
                    ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", -currentY, -releaseToLoadMore.getHeight());
                    transAnimation.setDuration(200L);
                    transAnimation.start();

                    animRtlm = new TranslateAnimation(0, 0, -currentY + getHeight(), -releaseToLoadMore.getHeight() + getHeight());
                    setAnim(animRtlm, 200, releaseToLoadMore);
                }
                else
                {
                    view.setEnabled(true);

                    view.clearAnimation();
                    ObjectAnimator transAnimation = ObjectAnimator.ofFloat(view, "translationY", -currentY, 0);
                    transAnimation.setDuration(200L);
                    transAnimation.start();

                    animRtlm = new TranslateAnimation(0, 0, -currentY + getHeight(), getHeight());
                    setAnim(animRtlm, 200, releaseToLoadMore);
                }
            }
        }
    }

    /**
     * Starts a view animation that keeps its end transform after finishing, through fill-after, so
     * moved views stay in place. A zero duration applies the transform instantly. These animations
     * move only the drawing, not the layout position.
     */
    private void setAnim(Animation anim, int animDuration, View view)
    {
        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        view.startAnimation(anim);
    }

    public boolean isPtrRefreshed()
    {
        return ptrRefreshed;
    }

    public boolean isRtlmRefreshed()
    {
        return rtlmRefreshed;
    }

    /**
     * Returns the list's resting offset while a refresh is pending: the header height, minus the
     * footer height for a load, else 0. The under-navbar offset used elsewhere is not included.
     */
    public float getListY()
    {
        return ptrRefreshed ? pullToRefresh.getHeight() : rtlmRefreshed ? -releaseToLoadMore.getHeight() : 0f;
    }

    /**
     * Always returns 0.
     */
    public float getFirstChildY()
    {
        return 0f;
    }

    public void setNoMore(boolean noMore)
    {
        mNoMore = noMore;
    }

    public void setNoRefresh(boolean noRefresh)
    {
        mNoRefresh = noRefresh;
    }

    /**
     * Scroll callback. It forwards list scrolls to the header listener, then positions underNavBar
     * and, with the HIDE navbar effect, the navbar by top margin from underNavBarRef's bottom
     * edge. When underNavBarRef is not shown, the strip is pushed fully off screen instead.
     */
    @Override public void onMove(int scrollState, final AbsListView listView, final RecyclerView recyclerView, final int firstVisibleItem, final int visibleItemCount, int totalItemCount)
    {
        if (mHeaderListener != null)
        {
            mHeaderListener.onListScroll(listView, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // navBarBottom is how far underNavBarRef reaches down. It is reduced by navBarHeight when
        // the image sits under the navbar.
        int navBarBottom;
        if (isImageUnderNavBar)
        {
            navBarBottom = underNavBarRef.getBottom() - navBarHeight;
        }
        else
        {
            navBarBottom = underNavBarRef.getBottom();
        }

        // With at most one child in the list or recycler, the full bar stack height is used
        // instead, keeping the bars fully expanded.
        if ((listView != null && listView.getChildCount() <= 1) || (recyclerView != null && recyclerView.getChildCount() <= 1))
        {
            navBarBottom = navBarHeight;

            if (mHasSortingTargets)
            {
                navBarBottom += mSortingTabHeight;
            }

            if (mTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND || mTemplate == SettingsConstants.CategoryTemplate.PAGER || mTemplate == SettingsConstants.CategoryTemplate.DROPDOWN)
            {
                navBarBottom += circleHeight;
            }
        }

        // Example: underNavBarHeight 176 and navBarBottom 200 clamp to 176, giving a top margin of
        // 0, fully visible. A navBarBottom of -10 clamps to 0, giving a margin of -176, fully
        // above.
        int marginTop = navBarBottom;
        if (marginTop > underNavBarHeight)
            marginTop = underNavBarHeight;
        if (marginTop < 0)
            marginTop = 0;

        GBLog.d(TAG, "onMove TOP = " + navBarBottom);

        // When underNavBarRef is not shown, the margin becomes -2 x underNavBarHeight, since
        // setUnderNavbarMargin subtracts underNavBarHeight again.
        if (! underNavBarRef.isShown())
        {
            GBLog.d(TAG, "!underNavBarRef.isShown()");

            setUnderNavbarMargin(underNavBar, -underNavBarHeight);
            if (navBarDisparition)
            {
                forceNavBarLayoutInvisible();
            }
            GBLog.e(TAG, "return ");
        }
        else
        {
            setUnderNavbarMargin(underNavBar, marginTop);

            if (navBarDisparition)
            {
                // Example: navBarHeight 56, circleHeight 120 and navBarBottom 146 with a band
                // shown give 26 px of navbar movement. That is a top margin of -30 and a scale of
                // about 0.46.
                int navBarMovement = navBarBottom;
                if (mFragment.mCircleBand.isShown()
                        || mFragment.mCategoryPagerIndicator.isShown()
                        || mFragment.mCategorieDropdown.isShown()
                        || (mFragment.mSortingTab != null && mFragment.mSortingTab.isShown()))
                    navBarMovement -= circleHeight;

                if (navBarMovement < 0)
                    navBarMovement = 0;

                if (navBarMovement > navBarHeight)
                    navBarMovement = navBarHeight;

                float navBarYPercentile = Math.abs((float) navBarMovement) / navBarHeight;

                GBLog.d(TAG, "navBarBottom = " + navBarMovement);
                setViewMargin(mFragment.mNavbar, navBarMovement);

                // navBarMovement was already clamped to navBarHeight, so this cap only guards the
                // ratio.
                if (navBarYPercentile > 1)
                    navBarYPercentile = 1;

                GBLog.i(TAG, "mNavbar previousNavBarScaleY " + previousNavBarScaleY);
                GBLog.i(TAG, "mNavbar scaleY " + navBarYPercentile);
                mFragment.mNavbar.setAspectScaleAnim(previousNavBarScaleY, navBarYPercentile);
                previousNavBarScaleY = navBarYPercentile;
                mFragment.mNavbar.checkNavBarLayout(navBarBottom);
            }

            if (!isImageUnderNavBar)
            {
                underNavBar.setVisibility(View.VISIBLE);
            }

            // The navbar is forced visible in the shown branch even without the HIDE effect,
            // whenever a fragment was supplied.
            if (mFragment != null)
            {
                mFragment.mNavbar.setVisibility(View.VISIBLE);
                GBLog.d(TAG, "mNavbar VISIBLE / " + mFragment.mNavbar.getBottom());
            }
        }
    }

    /**
     * Does nothing for the first four calls. From the fifth call on, it sets the navbar's top
     * margin to -navBarHeight, moving it fully above its parent's top.
     */
    private void forceNavBarLayoutInvisible()
    {
        countFromInit += 1;
        GBLog.i(TAG, "countFromInit " + this.countFromInit);

        if (countFromInit >= 5)
        {
            GBLog.i(TAG, "forceNavBarLayoutInvisible ");
            setViewMargin(mFragment.mNavbar, 0);
        }
    }

    /**
     * Sets a top margin of navBarBottom minus navBarHeight. A value of navBarHeight gives margin
     * 0, and 0 hides the view by its full height. The view must sit in a RelativeLayout.
     */
    private void setViewMargin(View v, int navBarBottom)
    {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        rlp.topMargin = navBarBottom - this.navBarHeight;
        v.setLayoutParams(rlp);
    }

    /**
     * Same as setViewMargin, but measured against underNavBarHeight for the strip under the
     * navbar.
     */
    private void setUnderNavbarMargin(View v, int navBarBottom)
    {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        rlp.topMargin = navBarBottom - this.underNavBarHeight;
        v.setLayoutParams(rlp);
    }

    /**
     * Only with the HIDE navbar effect: places the navbar from visibleItem, then reruns onMove
     * with no AbsListView. The header listener's onListScroll therefore receives a null list here.
     */
    public void displayNavBar(int visibleItem, int mScrollState, RecyclerView rv, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if (navBarDisparition)
        {
            setViewMargin(mFragment.mNavbar, visibleItem);
            onMove(mScrollState, null, rv, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * The host's load callbacks. Each is called once per triggering release, and the matching hide
     * method must be called afterwards, or pull handling stays locked.
     */
    public interface RefreshListener
    {
        void onRefreshPTR();

        void onRefreshRTLM();
    }

    /**
     * Optional observer of header drag, release, scroll and refresh-finished events.
     */
    public interface HeaderListener
    {
        void onFinishLoading();

        void onListScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount);

        void onPullMoveExpand(float currentY, float moveDelta);

        void onPullUpExpand(float currentY);

        void onPullUpExpandWithRefreshing(float currentY);
    }

    /**
     * Picks the list child type. LISTVIEW and any unmatched value use the plain list view.
     */
    public enum AbsListViewType
    {
        LISTVIEW, GRIDVIEW_PHOTO_PINTEREST, EXPANDABLE_LISTVIEW
    }
}
