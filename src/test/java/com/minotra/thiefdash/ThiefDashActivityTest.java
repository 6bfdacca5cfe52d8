/*
 * Launches the activity under Robolectric with locale and size qualifiers, then checks what it
 * stored in DroidBridge's static fields when the suite ran: the activity, the preferences and the
 * resource paths.
 */
package com.minotra.thiefdash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.upontek.droidbridge.app.DroidBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ThiefDashActivityTest {

    @Before
    public void clearDroidBridge() {
        // These fields are static and survive between tests, so each test starts with no
        // preferences, no activity and only the assets path.
        DroidBridge.midletPreferences = null;
        DroidBridge.resourcesAssetsPaths.clear();
        DroidBridge.resourcesAssetsPaths.add("assets");
        DroidBridge.suiteActivity = null;
        DroidBridge.preferencesWhenRun = null;
        DroidBridge.pathsWhenRun = null;
    }

    private static ThiefDashActivity launch() {
        return Robolectric.buildActivity(ThiefDashActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "cs-w540dp-h960dp")
    public void unsupportedDisplayIsScaledFromNearestSizeAndSuiteRunsAfterSettings() {
        ThiefDashActivity activity = launch();

        assertSame(activity, DroidBridge.suiteActivity);
        Properties prefs = DroidBridge.preferencesWhenRun;
        // A 540x960 dp display has no art of its own, so the activity asks for the 480x854 layout
        // scaled to fit, with filtering.
        assertEquals("480", prefs.getProperty("midlet_org_width"));
        assertEquals("854", prefs.getProperty("midlet_org_height"));
        assertEquals("true", prefs.getProperty("scale_to_fit"));
        assertEquals("true", prefs.getProperty("scale_to_fit_filter"));
        // A supported language puts its folder ahead of assets, so its files are found first.
        assertEquals(Arrays.asList("language/cs", "assets"), DroidBridge.pathsWhenRun);
    }

    @Test
    @Config(qualifiers = "ja-w360dp-h640dp")
    public void exactSizeAndUnsupportedLanguageHandNothing() {
        ThiefDashActivity activity = launch();

        assertSame(activity, DroidBridge.suiteActivity);
        // Null preferences mean no scaling was requested for a size that matches exactly.
        assertNull(DroidBridge.preferencesWhenRun);
        assertEquals(Collections.singletonList("assets"), DroidBridge.pathsWhenRun);
    }
}
