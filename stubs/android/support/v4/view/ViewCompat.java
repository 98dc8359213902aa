// Stand-in for the support library's ViewCompat, which no reachable registry serves.
// Etsy's StaggeredGridView calls it; each method hands on to the platform's View.
package android.support.v4.view;

import android.view.View;

/**
 * Needs API 16, unlike ViewCompat, which falls back on older releases.
 */
public class ViewCompat
{
    public static boolean hasTransientState(View view)
    {
        return view.hasTransientState();
    }

    public static void postOnAnimation(View view, Runnable action)
    {
        view.postOnAnimation(action);
    }
}
