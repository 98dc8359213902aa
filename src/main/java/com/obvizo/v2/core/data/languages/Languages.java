/*
 * Parses /languages.json into one JSONObject the first time the class is used. Each getter returns
 * the text stored under a fixed key.
 */
package com.obvizo.v2.core.data.languages;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The app's texts, read from languages.json on the classpath. */
public final class Languages
{
    private static final JSONObject TEXTS;

    static
    {
        try (InputStream in = Languages.class.getResourceAsStream("/languages.json"))
        {
            // The whole resource is read and decoded as UTF-8 before it is parsed.
            TEXTS = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        catch (IOException | JSONException e)
        {
            // Because this is thrown from the static initialiser, the class fails to initialise,
            // and every later use of Languages throws NoClassDefFoundError.
            throw new IllegalStateException("languages.json can't be read", e);
        }
    }

    private Languages()
    {
    }

    public static String getPullToRefreshPullDown()
    {
        // optString returns an empty string for a missing key, so a text absent from the file
        // shows blank instead of failing.
        return TEXTS.optString("pullToRefreshPullDown");
    }

    public static String getPullToRefreshRelease()
    {
        return TEXTS.optString("pullToRefreshRelease");
    }

    public static String getPullToRefreshLoading()
    {
        return TEXTS.optString("pullToRefreshLoading");
    }

    public static String getPullToRefreshLastUpdate()
    {
        return TEXTS.optString("pullToRefreshLastUpdate");
    }

    public static String getReleaseToLoadMorePullUp()
    {
        return TEXTS.optString("releaseToLoadMorePullUp");
    }

    public static String getReleaseToLoadMoreRelease()
    {
        return TEXTS.optString("releaseToLoadMoreRelease");
    }
}
