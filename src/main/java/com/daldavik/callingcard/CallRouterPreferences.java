package com.daldavik.callingcard;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Settings screen. Its preferences, described in res/xml/settings.xml, are the default shared
 * preferences that CallRouterSettings reads and writes.
 */
public class CallRouterPreferences extends PreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
