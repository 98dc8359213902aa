// Stand-in for the support library's MotionEventCompat, which no reachable registry serves.
// Etsy's StaggeredGridView calls it; each method hands on to the platform's MotionEvent.
package android.support.v4.view;

import android.view.MotionEvent;

public class MotionEventCompat
{
    public static int findPointerIndex(MotionEvent event, int pointerId)
    {
        return event.findPointerIndex(pointerId);
    }

    public static int getPointerId(MotionEvent event, int pointerIndex)
    {
        return event.getPointerId(pointerIndex);
    }

    public static float getY(MotionEvent event, int pointerIndex)
    {
        return event.getY(pointerIndex);
    }
}
