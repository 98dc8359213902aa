/*
 * Loads /settings.json into a static JSONObject the first time the class is used. load lets
 * callers swap in another object, and every later getter reads that one. The colour getters parse
 * the stored text with Color.parseColor and the effect getter uses Enum.valueOf, so a value they
 * can't read throws. The section getters look sections up by id and treat an id that isn't there
 * as an empty section.
 */
package com.obvizo.v2.data;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The app's settings, read from settings.json on the classpath. */
public final class Settings
{
    private static JSONObject sSettings;

    static
    {
        try (InputStream in = Settings.class.getResourceAsStream("/settings.json"))
        {
            load(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException("settings.json can't be read", e);
        }
    }

    private Settings()
    {
    }

    /** Replaces the settings in force, as when new settings arrive. */
    public static void load(JSONObject settings)
    {
        // No copy is made: every later getter reads the very object passed in.
        sSettings = settings;
    }

    public static String getLang()
    {
        return sSettings.optString("lang");
    }

    public static int getGbsettingsNavbarPulltorefresh()
    {
        return Color.parseColor(sSettings.optString("navbar_pulltorefresh_textcolor"));
    }

    public static int getGbsettingsLoadmoreTextcolor()
    {
        return Color.parseColor(sSettings.optString("loadmore_textcolor"));
    }

    public static SettingsConstants.NavbarEffect getGbsettingsNavbarEffect()
    {
        return SettingsConstants.NavbarEffect.valueOf(sSettings.optString("navbar_effect"));
    }

    /** The names of the section's enabled sorting targets; none for an unknown section. */
    public static List<String> getGbsettingsSectionsSortingTargetsEnabled(String sectionId)
    {
        List<String> enabled = new ArrayList<>();
        JSONArray targets = getSection(sectionId).optJSONArray("sorting_targets");
        // The null check in the loop condition makes a section without sorting_targets give an
        // empty list.
        for (int i = 0; targets != null && i < targets.length(); i++)
        {
            JSONObject target = targets.optJSONObject(i);
            // A target without an enabled field counts as disabled, since optBoolean returns false
            // for it.
            if (target.optBoolean("enabled"))
            {
                enabled.add(target.optString("name"));
            }
        }
        return enabled;
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId)
    {
        JSONArray subsections = getSection(sectionId).optJSONArray("subsections");
        return subsections == null ? 0 : subsections.length();
    }

    private static JSONObject getSection(String sectionId)
    {
        JSONObject section = sSettings.optJSONObject("sections").optJSONObject(sectionId);
        // An id that sections doesn't contain gets an empty object, so callers see no subsections
        // and no sorting targets.
        return section == null ? new JSONObject() : section;
    }
}
