/*
 * Keeps two values in the default shared preferences: a launch counter and a flag that ends all
 * asking. The counter is raised and committed on each call before the check, so every call from
 * the fifth on shows the dialog again until one of its two buttons is pressed; closing the dialog
 * any other way sets no flag.
 */
package com.dralatro.screenrecorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Counts the launches of the settings screen and, from the LAUNCHES_UNTIL_PROMPT-th one on, asks
 * once to rate the app. Either answer ends the asking.
 */
public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void app_launched(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean("rateDontShowAgain", false))
			return;

		// The first call reads 0 and stores 1; the fifth stores 5 and reaches the prompt.
		int launches = prefs.getInt("rateLaunchCount", 0) + 1;
		prefs.edit().putInt("rateLaunchCount", launches).commit();

		if (launches >= LAUNCHES_UNTIL_PROMPT) {
			new AlertDialog.Builder(context)
				.setTitle(R.string.rateTitle)
				.setMessage(R.string.rateText)
				.setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rateDontShowAgain", true).commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNegativeButton(R.string.rateNo, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean("rateDontShowAgain", true).commit();
					}
				})
				.show();
		}
	}
}
