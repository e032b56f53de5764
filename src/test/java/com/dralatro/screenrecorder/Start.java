/*
 * Boots the Robolectric host, launches the app and prints the front screen's class and title
 * followed by a text dump of its widgets, one per line.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app on the Robolectric host and prints the screen in front.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.boot();
		Activity front = Host.launch();
		System.out.println("Screen in front: " + front.getClass().getSimpleName() + " (" + front.getTitle() + ")");
		print(front.findViewById(android.R.id.content));
	}

	/**
	 * Walks the view tree depth first; a Spinner is a ViewGroup and a CheckBox or EditText is a
	 * TextView, so each is tested before its parent type, and views of other types print nothing.
	 */
	private static void print(View view) {
		if (view instanceof Spinner) {
			System.out.println("  v " + ((Spinner) view).getSelectedItem());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof CheckBox) {
			System.out.println("  [" + (((CheckBox) view).isChecked() ? "x" : " ") + "] " + ((CheckBox) view).getText());
		} else if (view instanceof EditText) {
			System.out.println("  [" + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		}
	}
}
