package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/** The nav bar: a bar whose content shrinks and hides as the bar slides away. */
public class Navbar extends RelativeLayout
{
    public Navbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /** Scales the content from {@code from} to {@code to} at once, and keeps it there. */
    public void setAspectScaleAnim(float from, float to)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            // The pivot is at half of each child's own size, so each child shrinks toward its own
            // centre.
            ScaleAnimation anim = new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            // Duration 0 with fill-after applies the end scale at once and keeps it. For example,
            // from 1 to 30/48 leaves the content at 0.625.
            anim.setDuration(0);
            getChildAt(i).startAnimation(anim);
        }
    }

    /** Hides the content while the bar's bottom is at or above the top, and shows it below. */
    public void checkNavBarLayout(int navBarBottom)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            // INVISIBLE rather than GONE, so the children keep their place in the layout.
            getChildAt(i).setVisibility(navBarBottom > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
