/*
 * Stand-in for DroidBridge, a MIDlet runtime for Android that no registry serves. It runs no
 * MIDlet: it keeps what the launcher hands it (the MIDlet preferences, the asset paths, and what
 * was set when the suite was run) so that it can be read back. Only the called members are here.
 */
package com.upontek.droidbridge.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class DroidBridge {
    public static Properties midletPreferences;
    /** Asset paths searched for resources, first searched first. */
    public static final List<String> resourcesAssetsPaths = new ArrayList<String>();
    /** The activity that ran the suite, and the preferences and paths in place then. */
    public static Activity suiteActivity;
    public static Properties preferencesWhenRun;
    public static List<String> pathsWhenRun;

    private DroidBridge() {
    }

    public static void setMIDletPreferences(Properties preferences) {
        midletPreferences = preferences;
    }

    public static void addResourcesAssetsPathBefore(String path) {
        resourcesAssetsPaths.add(0, path);
    }

    public static void runMIDletSuite(Activity activity, Intent intent) {
        suiteActivity = activity;
        preferencesWhenRun = midletPreferences;
        pathsWhenRun = new ArrayList<String>(resourcesAssetsPaths);
    }
}
