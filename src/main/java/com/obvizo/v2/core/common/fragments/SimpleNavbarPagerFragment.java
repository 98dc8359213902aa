package com.obvizo.v2.core.common.fragments;

/** The nav bar screen of a paged section. */
public class SimpleNavbarPagerFragment extends SimpleNavbarFragment
{
}
