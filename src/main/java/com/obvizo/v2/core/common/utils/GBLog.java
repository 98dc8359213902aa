/*
 * Static pass-throughs to android.util.Log at debug, info and error level; the private constructor
 * keeps the class from being instantiated.
 */
package com.obvizo.v2.core.common.utils;

import android.util.Log;

public final class GBLog
{
    private GBLog()
    {
    }

    public static void d(String tag, String msg)
    {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg)
    {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}
