/*
 * Shows the podcast preference screen from XML and keeps each list preference's summary equal to
 * its chosen entry. The play-mode summary is set on each resume, and a change listener registered
 * in onResume and removed in onPause updates summaries while the screen is visible.
 * getDefaultPlayMode lets other code read the stored play mode, with STREAM as the fallback.
 */
package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	private static final String DEFAULT_PLAY_MODE = "DEFAULT_PLAY_MODE";

	private ListPreference playModePreference;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	addPreferencesFromResource(R.xml.podcast_prefs);
    	ActionBar actionBar = this.getSupportActionBar();
    	if (actionBar != null) {
    		UiHelper.setupActionBar(actionBar, true, 0);
    		UiHelper.setTitle(actionBar, this.getString(R.string.app_name));
        	actionBar.setHomeButtonEnabled(false);
    	}
    	
    	// The cast needs the XML to declare this key as a ListPreference.
    	playModePreference = (ListPreference) getPreferenceScreen().findPreference(DEFAULT_PLAY_MODE);
    	
    }
    
    @Override
    protected void onStart() {
     	super.onStart();
    }
    
    @Override
    protected void onResume() {
     	super.onResume();
     	// Changes made while the screen was paused were not heard, so the summary is set again
     	// here.
     	String currentValue = playModePreference.getEntry().toString();
     	playModePreference.setSummary(currentValue);
     	
        // Listen for changes to the preferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
     	
    }

	@Override
    protected void onPause() {
    	super.onPause();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

	@Override
    protected void onStop() {
    	super.onStop();
    	ActivityHooks.stopSession();
    }
	
	/**
	 * The stored string must be a PlayMode name, since valueOf throws IllegalArgumentException
	 * otherwise; an absent key gives STREAM.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode mode = PlayMode.STREAM;
   		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			mode = PlayMode.valueOf(prefs.getString(DEFAULT_PLAY_MODE, PlayMode.STREAM.name()));
		}
   		
   		return mode;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Preference pref = findPreference(key);
        // Only list preferences get a summary; changes to other keys are ignored.
        if (null != pref && pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }
	}
    
}
