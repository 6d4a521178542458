package com.cyrobex.alarmclock.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cyrobex.alarmclock.R;

/**
 * The settings screen. The app reads these values from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }
}
