/*
 * Full-screen, untitled activity on a black background that plays the video whose URI string
 * arrives in the "urltoview" extra, with standard media controls, and starts playback immediately.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

public class playerstatic extends Activity {

	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView, or the window rejects the
		 // request.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		setContentView(R.layout.playerstaticxml);
	 	VideoView vidTest = (VideoView)findViewById(R.id.surface_view);
		MediaController mediaController = new MediaController(this);
		// MediaController attaches to the VideoView as its anchor and shows play, pause and seek
		// controls on touch.
		vidTest.setMediaController(mediaController);
		String uriPath = "";
		
		try {
			uriPath = getIntent().getStringExtra("urltoview");
		}catch (Exception e) {}
		
		Uri uri = Uri.parse(uriPath);
		
		vidTest.setVideoURI(uri);
		vidTest.requestFocus();
		// VideoView accepts start before the video is prepared and begins playing once preparation
		// finishes.
		vidTest.start();

	 }
	 
	 
	 

}
