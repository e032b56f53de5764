/*
 * Background task that sends a single request to the URL given through setURL and discards the
 * response; setURL must be called before execute.
 */
package com.dralatro.screenrecorder;

import android.os.AsyncTask;

import java.net.URL;
import java.net.URLConnection;

public class stats extends AsyncTask<Void, Integer, Void>{

	private String url;
	
	public void setURL(String u){
		url = u;
	}
	
	
	
	@Override
	protected Void doInBackground(Void... params) {
		

		try {
			
			
			URL url1 = new URL(url);
			URLConnection urlConnection = url1.openConnection();
			// setDefaultUseCaches changes the default for connections opened later too, not just
			// this one.
			urlConnection.setDefaultUseCaches(false);
			// A timeout of zero means connecting waits with no limit.
			urlConnection.setConnectTimeout(0);
			
	        // Opening the stream sends the request; the stream is closed unread.
	        urlConnection.getInputStream().close();
		
		} catch (Exception e) {
			
			// Any failure, including a URL that was never set, is only printed.
			e.printStackTrace();
		}
		
		return null;
	}

}
