package com.dravinix.reference.trial.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dravinix.reference.trial.R;

/**
 * Settings screen built from main_settings; PreferenceActivity's resource loading is deprecated,
 * hence the suppressed warning.
 */
public class SettingsPrefActivity extends PreferenceActivity {
	
	/** Preference key of the boolean value indicating whether the animation of items should occur */
	public static final String PREF_ANIMATE_ON = "PREF_ANIMATE_ON";
    
	/** {@inheritDoc} */
	@SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.main_settings);
    }
	
}
