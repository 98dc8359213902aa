// Stand-in for the support library's RecyclerView, which no reachable registry serves. The
// layout only counts its children, so this is a plain ViewGroup (a FrameLayout) with no recycling.
package android.support.v7.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class RecyclerView extends FrameLayout
{
    /**
     * Context-only, so XML inflation fails, unlike RecyclerView.
     */
    public RecyclerView(Context context)
    {
        super(context);
    }
}
