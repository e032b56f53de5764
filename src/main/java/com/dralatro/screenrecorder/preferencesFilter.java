/*
 * Settings screen whose entries come entirely from the preferencesfilter XML resource and are
 * saved to default shared preferences.
 */
package com.dralatro.screenrecorder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class preferencesFilter extends PreferenceActivity {


	 protected void onCreate(Bundle savedInstanceState) {

		 super.onCreate(savedInstanceState);

		 addPreferencesFromResource(R.xml.preferencesfilter);


		 

	 }
}
