package com.obvizo.v2.data;

public final class SettingsConstants
{
    private SettingsConstants()
    {
    }

    /** What a section shows under the nav bar: nothing, or a circle band, a pager or a dropdown. */
    public enum CategoryTemplate
    {
        /**
         * Settings values must match these names exactly.
         */
        DEFAULT, CIRCLEBAND, PAGER, DROPDOWN
    }

    /** Whether the nav bar hides as the list scrolls or stays. */
    public enum NavbarEffect
    {
        HIDE, FIXED
    }
}
