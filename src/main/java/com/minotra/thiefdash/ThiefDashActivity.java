package com.minotra.thiefdash;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;

import com.upontek.droidbridge.app.DroidBridge;
import com.upontek.droidbridge.launcher.MIDletLauncher;

import java.util.Locale;
import java.util.Properties;

public class ThiefDashActivity extends MIDletLauncher {
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void runMIDletSuite(Intent intent) {
    	// Resolution and language settings are registered before the suite starts, so they are in
    	// place when it launches.
    	checkResolutionPreferences();
    	initLanguageResources();
    	DroidBridge.runMIDletSuite(this, intent);
    }

    private void checkResolutionPreferences() {
    	Display disp = getWindowManager().getDefaultDisplay();
    	int w = disp.getWidth();
    	int h = disp.getHeight();
    	// Flat list of width/height pairs, so the loop steps by two.
    	final int[] supportedResolutions = {
    		240, 320, // QVGA
    		240, 400, // WQVGA
    		320, 480, // HVGA
    		360, 640, // nHD
    		480, 640, // VGA
    		480, 800, // WVGA
    		480, 854 // FWVGA
    	};
    	int delta = -1;
    	int wcomp = -1, hcomp = -1;
    	for (int i = 0; i < supportedResolutions.length; i += 2) {
    		int candW = supportedResolutions[i];
    		int candH = supportedResolutions[i + 1];
    		// Distance is the sum of width and height differences. A 540x960 display scores
    		// 60+106=166 against 480x854, beating 220 for 480x800. The strict comparison keeps the
    		// earlier entry on a tie.
    		int candDelta = Math.abs(w - candW) + Math.abs(h - candH);
    		if (delta < 0 || delta > candDelta) {
    			wcomp = candW;
    			hcomp = candH;
    			delta = candDelta;
    		}
    	}
    	// An exact match leaves the preferences untouched, so no scaling or filtering is applied.
    	if (wcomp != w || hcomp != h) {
    		// Current resolution is not supported, so use the best matching one,
    		// scale it to fit and enable filtering of the game's graphics:
    		Properties prefs = new Properties();
    		prefs.setProperty("midlet_org_width", "" + wcomp);
    		prefs.setProperty("midlet_org_height", "" + hcomp);
    		prefs.setProperty("scale_to_fit", "true");
    		prefs.setProperty("scale_to_fit_filter", "true");
    		DroidBridge.setMIDletPreferences(prefs);
    	}
    }
    
	private void initLanguageResources() {
    	final String[] languages = {
    		"cs",
    		"de",
    		"en",
    		"es",
    		"fr",
    		"it",
    		"pt",
    		"sk",
    	};
    	final Locale locale = Locale.getDefault();
    	String lang = locale.getLanguage().toLowerCase();
    	boolean supported = false;
    	for (int i = 0; i < languages.length; i++) {
    		if (lang.equals(languages[i])) {
    			supported = true;
    			break;
    		}
    	}
    	// A language not in the list adds no path, so only the existing asset paths are searched.
    	if (supported) {
			// Add the language-specific assets subdirectory so that it is
    		// consulted first when looking up resources:
    		String path = "language/" + lang;
    		DroidBridge.addResourcesAssetsPathBefore(path);
    	}
	}
}
