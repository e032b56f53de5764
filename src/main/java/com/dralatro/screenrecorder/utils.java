/*
 * Static helpers for storage paths, duration formatting and parsing, readable file sizes, output
 * file names that avoid overwriting, substring search and text cleanup, partial percent-encoding,
 * and file and directory checks. The class extends Activity, but its onCreate only calls the
 * superclass and no helper depends on an instance. Apart from the path strings and two public
 * flags it holds no state.
 */
package com.dralatro.screenrecorder;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class utils extends Activity{

	/**
	 * Built once, when the class loads, from the external storage path at that time; each path
	 * ends with a slash so file names can be appended directly.
	 */
	public static String directoryApp = Environment.getExternalStorageDirectory().getPath()+ "/screenrecorder/";
	public static String directoryThumbs = Environment.getExternalStorageDirectory().getPath()+ "/screenrecorder/thumbs/";
	public static String directoryBin = Environment.getExternalStorageDirectory().getPath()+ "/screenrecorder/bin/";
	
	public static boolean mCancelDownload = false;
	public static boolean mFreeLimit = false;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	
	}
	
	/**
	 * returns the duration format 00:00:00
	 * @param duration in milliseconds
	 * @return duration format 00:00:00
	 */
	public static String getDurationFormat(int duration) {
		
		// Example: 3725000 ms gives 3725 s, that is 5 s, 2 min and 1 h, formatted 01:02:05.
		// Leftover milliseconds are dropped and hours are not wrapped at 24.
		int Tsecs = duration / 1000;
		int secs =0;
		int mins = 0;
		int hrs = 0;
		
		secs = Tsecs % 60;
		mins = (Tsecs / 60) % 60;
		hrs = (Tsecs / 60) / 60;
		
		String sHrs = String.valueOf(hrs);
		String sMins = String.valueOf(mins);
		String sSecs = String.valueOf(secs);
		
		// Only single-character values get a leading zero, so 100 hours prints as 100.
		if (sHrs.length() == 1) sHrs= "0"+ sHrs;
		if (sMins.length() == 1) sMins= "0"+ sMins;
		if (sSecs.length() == 1) sSecs= "0"+ sSecs;	
		
		return sHrs + ":" + sMins + ":" + sSecs;
	}
	
	
	
	/**
	 * Parses H:M:S into seconds: " 1:02:05 " gives 3725. Fewer than three fields give 0, fields
	 * after the third are ignored, and a non-numeric field is printed and gives 0.
	 */
	public static long stringToDurationSec(String durPrev) {
		
		long duration = 0;
		long secs = 0,mins = 0,hrs= 0;
		try {
			durPrev = durPrev.trim();
			if (durPrev.length()!=0) {					
			
				String[] durVals = durPrev.split(":");	
				
				if (durVals.length>=3){	
			
					hrs =  Long.parseLong(durVals[0]);
					mins = Long.parseLong(durVals[1]);
					secs = Long.parseLong(durVals[2]);
								
					duration = hrs*60*60 + mins*60 + secs;
				}
			}				
		} catch (Exception e){
			e.printStackTrace();
			duration = 0;			
		}
		return duration;
	}
	
	
	
	private static final long[] unitSizes = { 1024, 1024 * 1024, 1024 * 1024 * 1024 };
	private static final String[] unitNames = { "KB", "MB", "GB" };
	
	
	/**
	 * Picks the first unit whose whole count is at most 1024, truncating: 5,000,000 bytes is 4882
	 * KB, too many, so it becomes 4 MB, and 1,048,576 bytes stays 1024 KB. Sizes under 1 KB give 0
	 * KB, and from 1025 GB up no unit matches and null is returned.
	 */
	public static String getFileSize (long bytes)
	{		
		String fileSize = null;		
		
		for (int index=0;index<3;index++)
		{
			long unitSize = unitSizes[index];
			
			long value = bytes / unitSize;
			if (value <= 1024){
				fileSize = mergeUnit(value, unitNames[index]); 
				break;
			}   
		}
		
		return fileSize;
	}
	
	public static String mergeUnit (long value, String unitName)
	  {
	        // The pattern groups thousands with the default locale's separator and allows one
	        // decimal, but values arrive as whole longs, so 1024 prints as 1,024 in English
	        // locales.
	        DecimalFormat formatInt = new DecimalFormat("#,##0.#");
	        return formatInt.format(value) + " " + unitName;
	  }
	
	
	/**
	 * Replaces every space with a plus sign, as in form-encoded text.
	 */
	public static String ReplaceChar (String s)
	{
		return s.replace(" ", "+");
	}
	
	/**
	 * Same parsing as stringToDurationSec but in milliseconds and without printing failures:
	 * 0:01:30 gives 90000.
	 */
	public static long stringToDuration(String durPrev) {
		
		long duration = 0;
		long secs = 0,mins = 0,hrs= 0;
		try {
			durPrev = durPrev.trim();
			if (durPrev.length()!=0) {					
			
				String[] durVals = durPrev.split(":");	
				
				if (durVals.length>=3){	
			
					hrs =  Long.parseLong(durVals[0]);
					mins = Long.parseLong(durVals[1]);
					secs = Long.parseLong(durVals[2]);
								
					duration = hrs*60*60 + mins*60 + secs;
					duration*= 1000;
				}
			}				
		} catch (Exception e){			
			duration = 0;			
		}
		return duration;
	}
	
	
	
	
	

	/**
	 * Returns the text between the first scontent1 and the next scontent2 after it, or an empty
	 * string: with sbody "a[b]", "[" and "]" give "b". An opening marker at index 0 counts as not
	 * found, so a body that starts with it gives "".
	 */
	public static String rGetString(String sbody, String scontent1, String scontent2){

		String sreturn = "";
		int spos1 = sbody.indexOf(scontent1, 0);

		if (spos1 > 0)
		{
			int spos2 = spos1+scontent1.length();
			int spos3 = sbody.indexOf(scontent2, spos2);

			if (spos3 > 0)
			{

				sreturn = sbody.substring(spos2, spos3);

			}


		}
		return sreturn;

	}
	
	/**
	 * True when scontentToFind occurs anywhere, including at index 0; an empty search string
	 * always matches.
	 */
	public static boolean checkStrExist(String sbody, String scontentToFind){

		boolean bReturn = false;
		int spos1 = sbody.indexOf(scontentToFind, 0);

		if (spos1 < 0) bReturn = false;

		if (spos1>=0)
		{
			bReturn = true;
		}

		return bReturn;
	}
	
	
	/**
	 * Reads the whole stream as UTF-8 line by line and ends each line with \n, so line endings
	 * become \n and a final newline is added. The stream is closed even if reading fails, and a
	 * null stream gives "".
	 */
	public static String convertStreamToString(InputStream is)
			throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			try {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					writer.append(line).append("\n");
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {        
			return "";
		}
	}
	
	
	/**
	 * Returns 1 if the path exists as a file or directory, otherwise 0.
	 */
	public static int checkmyFile(String sPath )
	{

		int bResult = 0;
		
		File f = new File(sPath); 
	
		if (!f.exists())
			 bResult = 0;
		else
			 bResult = 1;
		
		

		return bResult;

	}
	
	/**
	 * Returns 1 if the path already exists, 0 if it was created with any missing parents, and -1
	 * if creation failed.
	 */
	public static int checkmyDirectory( String spath )
	{
		int errResult = 0;
		File f = new File(spath); 

		if (!f.exists())
		{
			if (!f.mkdirs()) errResult = -1;
		}
		else
			errResult = 1;

		return errResult;

	}
	
	
	
	/**
	 * Builds directory, name, timestamp and extension and, while that file exists, appends (1),
	 * (2) and so on before the extension. The timestamp is read again on each try, so a retry can
	 * carry a later second than the first attempt.
	 */
	public static String GenerateOutName(String outdirectory, String outname, String fileExt) {

		int numTimes = 1;

		String fileout = outdirectory + outname + getTimestamp() ;

		String fileOrigin = fileout + fileExt;

		
		
		while (new File( fileOrigin).exists()) {     	


			fileout = outdirectory + outname + getTimestamp();
			fileout += "(" + numTimes + ")";

			fileOrigin = fileout  + fileExt;

			numTimes++;
		}

		return fileOrigin;

	}
	
	/**
	 * Prefixes cut_ to the file name and counts up until the path is free: with cut_a.mp4 taken,
	 * the result is cut_a(1).mp4, then cut_a(2).mp4.
	 */
	public static String GenerateOutNameCutter(String outdirectory, String filename, String fileExt) {

		int numTimes = 1;

		String fileout = outdirectory + "cut_" + filename;

		String fileOrigin = fileout + fileExt;

		while (new File(fileOrigin).exists()) {

			fileout = outdirectory + "cut_" + filename;
			fileout += "(" + numTimes + ")";

			fileOrigin = fileout + fileExt;

			numTimes++;
		}

		return fileOrigin;

	}
	
	/**
	 * Same scheme as the cutter name but with the mix_ prefix.
	 */
	public static String GenerateOutNameMixer(String outdirectory, String filename, String fileExt) {

		int numTimes = 1;

		String fileout = outdirectory + "mix_" + filename;

		String fileOrigin = fileout + fileExt;

		while (new File(fileOrigin).exists()) {

			fileout = outdirectory + "mix_" + filename;
			fileout += "(" + numTimes + ")";

			fileOrigin = fileout + fileExt;

			numTimes++;
		}

		return fileOrigin;

	}
	
	/**
	 * Turns every character outside letters, digits, space, hyphen and the few listed extra
	 * characters into a space, trims, then cuts titles over 58 characters to their first 55 plus
	 * "...", 58 in all. Null input throws in replaceAll and is returned as is by the first catch.
	 */
	public static String formatTitle ( String stitle)
	{
		String sNewTitle;
		
		try  {

			sNewTitle = stitle.replaceAll("[^a-zA-Z0-9 \ufffd\ufffd\ufffd\ufffd\ufffd-]", " ");

		} catch (Exception e) {
			return stitle;
		}

		try {
			sNewTitle = sNewTitle.trim();

			// A title of exactly 58 characters is kept whole.
			if (sNewTitle.length() > 58)sNewTitle = sNewTitle.substring(0, 55).concat("...");

		} catch (Exception e) {

		}

		return sNewTitle;
	}
	
	
	
	/**
	 * REMOVES A FILE ONLY IF IT EXISTS
	 * @param filename
	 */
	public static void removeFile (String filename) 
	{
		
		// A missing file is skipped without any signal to the caller.
		File myFile = new File(filename);
		if (myFile.exists())
		{
			myFile.delete();
		}
		
		
	}
	
	//***********************//
	//* HTML DECODE METHODS *//
	//***********************//
	public static String relpaceUnWantedString(String sBuffer){
		
		// Strips <b> and <em> tags and decodes &amp; and &quot;. Carriage returns and line feeds
		// become NUL characters rather than being removed; trim then drops any at either end,
		// since it removes characters up to U+0020, but inner ones stay.
		String sValue = sBuffer;

		sValue = sValue.replaceAll("<b>", "");
		sValue = sValue.replaceAll("</b>", "");
		
		sValue = sValue.replaceAll("&amp;", "&");
		sValue = sValue.replaceAll("&quot;", "\"");
		sValue = sValue.replaceAll("<em>", "");
		sValue = sValue.replaceAll("</em>", "");		
		
		sValue = sValue.replaceAll("</em>", "");
		sValue = sValue.replaceAll("</em>", "");
		

		sValue = sValue.replace('\r', '\0');
		sValue = sValue.replace('\n', '\0');
		sValue = sValue.trim();
		
		return sValue;
	}

	/**
	 * Decodes a fixed set of percent escapes in sequence, with %25 last so a freshly decoded
	 * percent sign is not read again: %252F becomes %2F, not a slash.
	 */
	public static String decodeHTML ( String sBuffer)
	{

		String sValue = sBuffer;

		sValue = sValue.replaceAll("%3A", ":");
		sValue = sValue.replaceAll("%2F", "/");
		sValue = sValue.replaceAll("%2E", ".");
		sValue = sValue.replaceAll("%3F", "?");
		sValue = sValue.replaceAll("%3D", "=");
		sValue = sValue.replaceAll("%26", "&");
		
		sValue = sValue.replaceAll("%3a", ":");
		sValue = sValue.replaceAll("%2f", "/");		
		sValue = sValue.replaceAll("%3f", "?");
		sValue = sValue.replaceAll("%3d", "=");
		sValue = sValue.replaceAll("%26", "&");
		
		sValue = sValue.replaceAll("%5B", "[");
		sValue = sValue.replaceAll("%5D", "]");
		sValue = sValue.replaceAll("%20", " ");
		sValue = sValue.replaceAll("%25", "%");
		
		return sValue;	

	}
	
	/**
	 * Encodes only colon, slash, equals and ampersand, all of which decodeHTML turns back; a
	 * percent sign is left as is.
	 */
	public static String encodeHTML ( String sBuffer)
	{

		String sValue = sBuffer;
		sValue = sValue.replaceAll(":", "%3A");
		sValue = sValue.replaceAll("/", "%2F");	
		sValue = sValue.replaceAll("=", "%3D");
		sValue = sValue.replaceAll("&", "%26");
		
     return sValue;		
	}
	
	/**
	 * returns the duration format 00:00:00.000
	 * @param duration in milliseconds
	 * @return duration format 00:00:00.000
	 */
	public static String getDurationFormatWithMs(int duration) {
		
		// Example: 3725042 ms gives 01:02:05.042; milliseconds are padded to three digits.
		int Tmilli = duration % 1000;
		int Tsecs = duration / 1000;
		int secs =0;
		int mins = 0;
		int hrs = 0;
		
		secs = Tsecs % 60;
		mins = (Tsecs / 60) % 60;
		hrs = (Tsecs / 60) / 60;
		
		String sHrs = String.valueOf(hrs);
		String sMins = String.valueOf(mins);
		String sSecs = String.valueOf(secs);
		String sMilli = String.valueOf(Tmilli);

		
		if (sHrs.length() == 1) sHrs= "0"+ sHrs;
		if (sMins.length() == 1) sMins= "0"+ sMins;
		if (sSecs.length() == 1) sSecs= "0"+ sSecs;	
		if (sMilli.length() == 1) sMilli = "00" + sMilli;
		else if (sMilli.length() == 2) sMilli = "0" + sMilli;
		
		
		return sHrs + ":" + sMins + ":" + sSecs + "." + sMilli;
	}
	
	private static final String getTimestamp() {
        // The 24-hour clock in the device's zone, so names sort in recording order.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }
	
}
