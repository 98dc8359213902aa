// Stand-in for the support library's SparseArrayCompat, which no reachable registry serves.
// Etsy's StaggeredGridView calls it; the platform's SparseArray does the work.
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E>
{
}
