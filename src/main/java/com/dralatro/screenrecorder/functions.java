/*
 * Process-wide static state shared between screens: the screen-capture permission result and the
 * recording parameters that startrecorder fills in, plus a few flags and a counter.
 */
package com.dralatro.screenrecorder;

import android.content.Intent;

public class functions {

	
	 //START OFF INTENT DATA
	 public static Intent mIntentRecord = null;
	 /**
	  * Holds the resultCode from the capture prompt; startrecorder sets it only when that code is
	  * RESULT_OK.
	  */
	 public static int mIntentRecordCode;
	 public static boolean HideServiceNotif = true;
	 public static boolean parameter_AUDIO;
	 public static String parameter_BITRATE;
	 public static String parameter_BITRATESOUND;
	 public static int parameter_SAMPLINGRATE;
	 public static int parameter_CHANNEL;
	 public static String parameter_FRAMERATE;
	 public static int parameter_SIZE;
	 public static int intersticialcounter = 0;
		
	 
}
