/*
 * Shows the about screen by setting the about layout. It adds no other behavior.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.os.Bundle;

public class aboutcls extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	

}
