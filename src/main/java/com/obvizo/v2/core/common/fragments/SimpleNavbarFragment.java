/*
 * Inflates the nav bar layout, reads the nav bar effect from Settings, and keeps public references
 * to the bar and its bands for other code to read. All of these fields stay null until
 * onCreateView has run.
 */
package com.obvizo.v2.core.common.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvizo.v2.core.common.views.Navbar;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.tumapps.drtv.R;

/** A screen with the nav bar at its top and, under it, the band that its section's template uses. */
public class SimpleNavbarFragment extends Fragment
{
    /**
     * Public so it can be changed after onCreateView has set it; the layout test switches it to
     * FIXED this way.
     */
    public SettingsConstants.NavbarEffect mNavBarEffect;
    public Navbar mNavbar;
    public View mCircleBand;
    public View mCategoryPagerIndicator;
    public View mCategorieDropdown;
    public View mSortingTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_simple_navbar, container, false);
        mNavBarEffect = Settings.getGbsettingsNavbarEffect();
        mNavbar = view.findViewById(R.id.navbar);
        mCircleBand = view.findViewById(R.id.circleband);
        mCategoryPagerIndicator = view.findViewById(R.id.category_pager_indicator);
        mCategorieDropdown = view.findViewById(R.id.categorie_dropdown);
        mSortingTab = view.findViewById(R.id.sorting_tab);
        return view;
    }
}
