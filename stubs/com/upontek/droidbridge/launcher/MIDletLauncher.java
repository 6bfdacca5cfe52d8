/*
 * Stand-in for DroidBridge's MIDletLauncher (DroidBridge is a MIDlet runtime for Android that no
 * registry serves): an Activity that hands its intent's suite to DroidBridge when created. Only
 * the members the launcher calls are here.
 */
package com.upontek.droidbridge.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.upontek.droidbridge.app.DroidBridge;

public class MIDletLauncher extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runMIDletSuite(getIntent());
    }

    protected void runMIDletSuite(Intent intent) {
        DroidBridge.runMIDletSuite(this, intent);
    }
}
