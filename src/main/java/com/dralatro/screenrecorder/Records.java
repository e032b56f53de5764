/*
 * Shows the video files found in utils.directoryApp as a list with thumbnails, size and date, and
 * lets the user play, cut, add audio to, share, delete one or delete all of them. In onStart the
 * activity binds to the recorder service, and it unbinds in onStop. While the service is bound,
 * its action bar is hidden on resume and shown again on pause, unless this activity has just
 * launched another screen (tracked by externalLaunch). Selecting a row stores the file name in
 * selectedName, and the play, share and delete actions read that name. Each reload re-runs
 * onCreate with the first saved bundle, which rescans the directory and rebuilds the adapter. A
 * local "close" broadcast finishes the activity.
 */
package com.dralatro.screenrecorder;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class Records extends ListActivity implements AbsListView.OnScrollListener {

	//Used for onCreate at startup
	Bundle savedState;
	//Used to handle selected row in ListView
	int selectedPosition;
	/**
	 * Its selectedIndex decides which row getView highlights.
	 */
	RecordAdapter adapter;
	RelativeLayout header;
	//records found in the app directory
	private ArrayList<Record> records = new ArrayList<Record>();
	/**
	 * The file name relative to utils.directoryApp. An empty string means nothing is selected, and
	 * play, share and remove refuse to act in that case.
	 */
	String selectedName = "";
	// confirm dialog
	AlertDialog dialog;
	int viewCount = 0;
	private final Handler handler = new Handler();
	LocalBroadcastManager localBroadcastManager;
	//Used to return after cutting the video
	int cutRequestCode = 1025;
	/**
	 * Request code for the add-audio screen. onActivityResult reloads the list for this code and
	 * for cutRequestCode.
	 */
	int audioRequestCode = 1026;

	// screenrecorder service link
		private IservicerecorderLollipop recorderService = null;
		/**
		 * Set to 1 just before another activity (player, cutter, audio, share) is started, so the
		 * following onPause leaves the action bar hidden. onPause resets it to 0 afterwards, and
		 * so does onResume.
		 */
		private int externalLaunch = 0;
		private ServiceConnection serviceConnection = new ServiceConnection() {
			public final void onServiceConnected(ComponentName compName,
					IBinder boundService) {
				// Turns the binder into the service interface and hides its action bar at once,
				// because the list is already on screen. Exceptions from the remote call are
				// ignored.
				recorderService = IservicerecorderLollipop.Stub
						.asInterface(boundService);
				Log.v("ServiceConnection",
						"StopRecorder - On Service connected !!");
			      try {
		                 if (recorderService != null) 
		                	 recorderService.toggleActionBar(false);
		          } catch (Exception e) {
		          }
			}

			public final void onServiceDisconnected(ComponentName compName) {
				recorderService = null;
			}
		};

   /**
    * Kept from onStart so that onStop can unbind the same connection.
    */
   private elementUtils.ServiceToken serviceToken;

	@Override
    protected void onStart() {
        super.onStart();
		// bindToService returning null means binding failed, and the activity then closes.
		serviceToken = elementUtils.bindToService(this, serviceConnection);
        if (serviceToken == null) {
        	finish();
		}
    }
	
    @Override
    protected void onStop() {
        elementUtils.unbindFromService(serviceToken);
        // Cleared so that the null checks elsewhere skip remote calls until the next bind
        // connects.
        recorderService = null;
        super.onStop();
    }
    
	  @Override
	  public void onBackPressed() {
	      super.onBackPressed();
	  }	  

 	/**
 	 * headerToggled flips on every call to toggleHeaderLayout. headerExpanded is set to match the
 	 * direction of the animation that is currently running.
 	 */
 	boolean headerExpanded=false,headerToggled=false;

	//Reloads the list
	final Handler refreshHandler = new Handler();
	/**
	 * Reloads the list by re-running onCreate with the bundle stored on the first create.
	 */
	final Runnable refreshRunnable = new Runnable() {
		public void run() {
			onCreate(savedState);
		}
	};
 	
	//Make panel collapsing
	public void toggleHeaderLayout()
	{
		//Weight animation on the header layout
			final float shortPanel= getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0.1f :0.2f;
			final Animation myAnim;

			// Trace in portrait: the first call, from onCreate, finds headerToggled false and
			// collapses 0.3 to 0.1 with headerExpanded true, so the end listener does nothing. The
			// next call grows 0.1 to 0.3 with headerExpanded false. When that ends, the listener
			// calls this method again, which collapses back to 0.1. An expansion therefore folds
			// back by itself after one second.
			if(headerToggled){
				headerExpanded=false;
				myAnim = new HeaderWeightAnimation(shortPanel, 0.3f);
		    } else {
		    	headerExpanded=true;
				myAnim = new HeaderWeightAnimation(0.3f, shortPanel);
		    }
			// Set the animation's parameters
			myAnim.setAnimationListener(new Animation.AnimationListener() {
				// Only the growing animation (headerExpanded false) re-calls this method, which
				// chains the collapse.
				public void onAnimationEnd(Animation animation) {
					if (!headerExpanded)
						toggleHeaderLayout();
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationStart(Animation animation) {
				}
			});
			myAnim.setDuration(1000);
			header.startAnimation(myAnim);
			// The flip comes after the animation starts. The listener reads headerExpanded, not
			// this flag, so the order does not affect it.
			headerToggled = !headerToggled;
	}	  
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			localBroadcastManager= LocalBroadcastManager.getInstance(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.dralatro.screenrecorder.activities.close");
			// Lets another screen close this activity by sending the close action through the
			// local broadcast manager.
			localBroadcastManager.registerReceiver(closeReceiver, intentFilter);

			// Kept so that later reloads (refresh, delete, returning from cut or audio) can call
			// onCreate with the same bundle.
			this.savedState=savedInstanceState;
			// loadRecords returns null when the directory is missing or cannot be listed. In that
			// case no adapter is set and the list stays empty.
			records= loadRecords(new File(utils.directoryApp));			
			setContentView(R.layout.records2);
			if (records != null) {
				// Sorts by Record's natural ordering before wrapping the list in the adapter.
				Collections.sort(records);
				adapter = new RecordAdapter(this, records);
				setListAdapter(adapter);
			}
			header = (RelativeLayout) this.findViewById(R.id.layoutHeader);
			TextView textViewSub = (TextView) findViewById(R.id.textViewSubHeaderTile);
			textViewSub.setText(utils.directoryApp);
			textViewSub.setTextAppearance(this, R.style.textShadow);
			TextView textView = (TextView) findViewById(R.id.textViewTile);
			textView.setTextAppearance(this, R.style.textShadow);
			// Runs the header collapse animation on every load, reloads included.
			toggleHeaderLayout();
	} catch (Exception e) {
		// getMessage() can be null, and Log.e throws on a null message, so it is logged as text.
		Log.e("Records.java", String.valueOf(e.getMessage()));
		// Any failure during setup shows an error toast and closes the screen.
		Toast.makeText(this, R.string.errorunderterm, Toast.LENGTH_SHORT).show();
		finish();
	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		this.externalLaunch = 0;
	    try {
		if (recorderService != null) {
			recorderService.toggleActionBar(false);
		}
      } catch (Exception e) {e.printStackTrace();}		

	}


    @Override
    public void onPause() {
        super.onPause();
        // A normal pause shows the service's action bar again. A pause caused by launching another
        // screen only clears the flag, so the bar stays hidden.
        if (this.externalLaunch == 0)
        try {
		if (recorderService != null) {
			recorderService.toggleActionBar(true);
		}
      } catch (Exception e) {e.printStackTrace();}
        else
        	externalLaunch = 0;
    }	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }	
		
	  //when item selected asking for user to select the action he wants to perform
	  @Override protected void onListItemClick(ListView l, View v, int position, long id) {
	   try {
		// Reads the Record from the adapter at the tapped position.
		final Record record=(Record) l.getAdapter().getItem(position);
		this.selectedPosition=position;
		//to handle color selection
		adapter.selectedIndex=selectedPosition;
		adapter.notifyDataSetChanged();
		selectedName=record.getName();
		//Select the action to be performed
		new AlertDialog.Builder(this).setTitle(R.string.recordActions).setItems(R.array.actionRecords,new DialogInterface.OnClickListener() {
			// which is the index into R.array.actionRecords: 0 play, 1 cut, 2 add audio, 3 share,
			// 4 remove, 5 remove all. Any other value does nothing.
			public void onClick(DialogInterface dialog, int which) {
				selectedName=record.getName();
				if (which==0)
					clickPlay(null);
				else if (which==1) {
					externalLaunch = 1;
					Intent intent = new Intent(getBaseContext(), activity_cut_video.class);
					// FILE is the full path, built as the directory followed by the file name.
					intent.putExtra("FILE", utils.directoryApp + selectedName);
					intent.putExtra("DIRECTORY", utils.directoryApp);
					startActivityForResult(intent,cutRequestCode);
	      			}
			else if (which==2) {
					externalLaunch = 1;
					Intent intent = new Intent(getBaseContext(), activity_add_audio_track.class);
					intent.putExtra("FILE", utils.directoryApp + selectedName);
					intent.putExtra("DIRECTORY", utils.directoryApp);
					startActivityForResult(intent,audioRequestCode);
	      			}
				else if (which==3)	{
					externalLaunch = 1;
					shareSelected();
				}				
				else if (which==4)
					showRemoveDialog();
				else if (which==5)
					trashAllClick();
				
			}
		}).create().show();
	   } catch (Exception e) {e.printStackTrace();}		
	  }

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Either returning screen triggers a rescan, whatever the resultCode, so new or
			// changed files appear.
			if (requestCode==cutRequestCode)
					onCreate(savedState);
			else if (requestCode==audioRequestCode)
					onCreate(savedState);
		}

	
	public void clickPlay(View v) {
		// A 40 ms vibration acknowledges the tap.
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(40);		
		//selected - must be
		if (selectedName.length()==0)
			Toast.makeText(this, R.string.selectfirst, Toast.LENGTH_SHORT).show();
		else {
			if (selectedName.length()==0) 
				Toast.makeText(this, R.string.selectfirst, Toast.LENGTH_SHORT).show();
			else {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					// ACTION_VIEW with the video/mp4 type lets the system pick a player for the
					// file URI.
					intent.setDataAndType(Uri.fromFile(new File(utils.directoryApp+selectedName)), "video/mp4");
					try {
					if (recorderService != null) {
						recorderService.toggleActionBar(false);
					}
			      } catch (Exception e) {}					
					// Marks the coming pause as an external launch, so onPause leaves the action
					// bar hidden.
					this.externalLaunch = 1;
					startActivity(intent);
			}
		}
	}
	
	  //
	  // get the name of the files from this directory and then for each
	  // file create a Record with a description (file name,date modified,size)
	  //
	  private static ArrayList<Record> loadRecords(File dir) {
		// Stays null unless dir is a directory whose listing succeeds. A directory that holds only
		// skipped files gives an empty list.
		ArrayList<Record> recs=null;
		if (dir.isDirectory()) {
			File[] files= dir.listFiles();
			if (files!=null) {
				recs=new ArrayList<Record>();
				for (int i = 0; i < files.length; i++) {
					// Skips config.dat and any name that contains "tmp" or "thumbs", for example a
					// name ending in "_tmp.mp4" or the thumbs folder.
					if (("config.dat".equals(files[i].getName()))||(files[i].getName().contains("tmp"))||(files[i].getName().contains("thumbs")))
						continue;
					Record rec=new Record();
					rec.setName(files[i].getName());
					rec.setDateModif(new Date(files[i].lastModified()));
					// The size is stored as the text produced by utils.getFileSize, not as a byte
					// count.
					rec.setSize(utils.getFileSize(files[i].length()));
					recs.add(rec);
				}
			}
		}
		return recs;
	}
	  
	
    /**
     * Builds one row per Record and keeps the same list it passes to super, so get(position)
     * returns the shown item.
     */
    final class RecordAdapter extends ArrayAdapter<Record> {
		  /**
		   * -1 means no row is highlighted. onListItemClick sets it.
		   */
		  int selectedIndex=-1;
		  private ArrayList<Record> records=null;
		  public RecordAdapter(Context context, ArrayList<Record> records) {
			super(context, R.layout.row, records);
			try {	
			this.records=records;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		  @Override public View getView(int position, View convertView, ViewGroup parent) {
			  viewCount++;
			  
			  View view=convertView;
			  try {
				  // A recycled convertView is reused. A new row is inflated only when none is
				  // given.
				  if (view==null) 
				   view= ((LayoutInflater)Records.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row,null); 
				  //Highlight the selected row, transparent otherwise
				  LinearLayout ll=(LinearLayout) view.findViewById(R.id.LLRow);
				  // The selected row gets the highlight color, and every other row is reset to
				  // transparent because views are recycled.
				  if (selectedIndex == position)  
					  ll.setBackgroundColor(0x64C75B5A);
				  else
					  ll.setBackgroundColor(Color.TRANSPARENT); 
				  Record rec= records.get(position);
			  
				  if (rec != null) {
					  ImageView iconBitmap=((ImageView)view.findViewById(R.id.icon));
				  //Create the thumbnail file if it is missing
				  File thumbnail= new File(utils.directoryThumbs,rec.getName()+".jpg");
				  if (!thumbnail.exists()) {
					  try {
						// Any exception while building or writing the thumbnail is caught and
						// logged, and the row continues.
						Bitmap bMap = ThumbnailUtils.createVideoThumbnail(utils.directoryApp + rec.getName(),MediaStore.Video.Thumbnails.MICRO_KIND);
						FileOutputStream out = new FileOutputStream(thumbnail);
						bMap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
					  } catch (Exception  e) {
						e.printStackTrace();
					  } 
				  }
				  try {
				  Bitmap bMapScaled = BitmapFactory.decodeFile(utils.directoryThumbs+rec.getName()+".jpg");
					// When the decode returns null or throws, the row shows the default video
					// icon.
					if (bMapScaled!=null)
						iconBitmap.setImageBitmap(bMapScaled);
					else
						iconBitmap.setImageResource(R.drawable.video128);
				  } catch (Exception e) {
						iconBitmap.setImageResource(R.drawable.video128);
				  }
				  
					// names			    
			        TextView topTextView=(TextView)view.findViewById(R.id.toptext);
			        TextView centerTextView=(TextView)view.findViewById(R.id.centerText);
			        TextView bottomTextView=(TextView)view.findViewById(R.id.bottomtext);
			        if (topTextView!=null)
			        	topTextView.setText(rec.getName());
			        if (bottomTextView!=null)
			        	bottomTextView.setText("Date: "+new SimpleDateFormat("yyyy/MM/dd HH:mm").format(rec.getDateModif()));
			        if (centerTextView!=null)
			        	centerTextView.setText("Size: "+rec.getSize());
			        return view;
				  }
			  }	catch (Exception  e) {e.printStackTrace();}
			  // Reached after an exception or a null record, and returns whatever view exists at
			  // that point.
			  return view;
		  }
		}


    // this receiver will get "close" from broadcast intents
	BroadcastReceiver closeReceiver = new BroadcastReceiver() {
       @Override
       public void onReceive(Context c, Intent i) {
       	// Only the close action finishes the activity.
       	if (i.getAction().equals("com.dralatro.screenrecorder.activities.close")) {
   		   	Records.this.finish(); 
           }
       }	
	};	  

	  @Override
	  protected void onDestroy() {
	    // Clearing the adapter also empties the list it shares with this activity.
	    if (adapter!=null)
	    	adapter.clear();
	    System.gc();
	    super.onDestroy();
	    // Unregisters the receiver that onCreate registered.
	    localBroadcastManager.unregisterReceiver(closeReceiver);

	  }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		//empty
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//empty
		
	}  	
	
	/**
	 * Deletes the selected file if it exists, then dismisses the dialog, clears the selection and
	 * reloads the list.
	 */
	private View.OnClickListener deleteListener = new View.OnClickListener() {
	    public void onClick(View v) {
				File selectFile= new File(utils.directoryApp+selectedName);
				if (selectFile.exists())
					selectFile.delete();
	    		dialog.dismiss();
	    		selectedName="";
				onCreate(savedState);
	    }
	};	  
	
	//When yes for delete all
	private View.OnClickListener deleteAllListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	  File folder = new File(utils.directoryApp);
	    	    File[] listOfFiles = folder.listFiles();
	    	    // listOfFiles is null if the directory is missing; there is nothing to delete. Files
	    	    // ending in .dat, such as config.dat, are kept; the thumbs folder is a directory
	    	    // and is deleted only if empty.
	    	    if (listOfFiles != null)
	    	    for (File file : listOfFiles)
		    	    if (file.getName().endsWith(".dat"))//bypass
		    	    	continue;
	    	        else
	    	        	if (!file.delete()) 
	    	        		System.out.println("Failed to delete " + file);
	    	    // Afterwards the selection is cleared and the list is rescanned, so it shows only
	    	    // the kept files.
	    	    dialog.dismiss();
	    		selectedName="";
				onCreate(savedState);
	    }
	
	};	 	
	/**
	 * Shared by both confirm dialogs. It only dismisses the dialog and leaves the selection
	 * unchanged.
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
	    public void onClick(View v) {
    		dialog.dismiss();
	    }
	};	     

	/**
	 * Inflates the confirm layout and shows the dialog, then fills in the file name in parentheses
	 * and wires "yes" to deleteListener.
	 */
	private  void showRemoveDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.confirm_dialog,
                                           null);
            builder.setView(layout);	    
            dialog=builder.create();
    		dialog.show();
	    TextView name=(TextView)layout.findViewById(R.id.txtName);
	    name.setText("("+selectedName+")");
            Button yes=(Button)layout.findViewById(R.id.btnYes);	    
            Button no=(Button)layout.findViewById(R.id.btnNo);	  	    
            yes.setOnClickListener(deleteListener);
            no.setOnClickListener(cancelListener);
	}	
    
	   /**
	    * Sends the selected file as EXTRA_STREAM, with a subject and a body built from three
	    * string resources, through a chooser.
	    */
	   private void shareSelected() {
		   //selected - must be
		   if (selectedName.length()==0)
			Toast.makeText(this, R.string.selectfirst,Toast.LENGTH_SHORT).show();
		  else {
			StringBuffer bodyBuf = new StringBuffer(getString(R.string.hi));
			bodyBuf.append(getString(R.string.sharetext));
			bodyBuf.append(getString(R.string.sharetext2));	  
			  Intent sendIntent = new Intent(Intent.ACTION_SEND);
			  sendIntent.setType("text/plain");
			  sendIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.videoforyou));
			  sendIntent.putExtra(Intent.EXTRA_TEXT, bodyBuf.toString());
			  sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(utils.directoryApp,selectedName)));
			  startActivity(Intent.createChooser(sendIntent, getString(R.string.sendmail)));
		  }
	   }	
	   
		/**
		 * Vibrates, then shares the selected file, or shows a toast when nothing is selected.
		 */
		public void clickShare(View v) {
			Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(40);		
			//selected - must be
		   if (selectedName.length()==0)
				Toast.makeText(this, R.string.selectfirst,Toast.LENGTH_SHORT).show();
		   else
			   shareSelected();
	    }

		/**
		 * Vibrates, then asks to confirm deleting the selected file, or shows a toast when nothing
		 * is selected.
		 */
		public void clickRemove(View v) {
			Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(40);		
			//selected - must be
			if (selectedName.length()==0)
				Toast.makeText(this, R.string.selectfirst, Toast.LENGTH_SHORT).show();
			else
				showRemoveDialog();
		}


	//Clear button - clear all the items from the app directory 
	public void clickRemoveAll(View v) {
		trashAllClick();
	}

	/**
	 * Rescans the directory by re-running onCreate.
	 */
	public void clickRefresh(View v) {
	        onCreate(this.savedState);
	}	
	
	/**
	 * Reuses the confirm layout with the delete-all text and wires "yes" to deleteAllListener. No
	 * selection is needed.
	 */
	public void trashAllClick() { 
		Vibrator vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(40);		 
			    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	            View layout = inflater.inflate(R.layout.confirm_dialog,
	                                           null);
	            builder.setView(layout);	    
	            dialog=builder.create();
	    		dialog.show();	
	    TextView name=(TextView)layout.findViewById(R.id.textView1);
	      name.setText(R.string.recordDeleteAll);
        Button yes=(Button)layout.findViewById(R.id.btnYes);	    
        Button no=(Button)layout.findViewById(R.id.btnNo);	  	    
        yes.setOnClickListener(deleteAllListener);
        no.setOnClickListener(cancelListener);		    
	    }

/**
 * Animates the header's LinearLayout weight, which changes how much of the screen the header takes
 * up.
 */
final class HeaderWeightAnimation extends Animation{
	
	  public HeaderWeightAnimation(float startWeight, float endWeight) {
		  this.startWeight = startWeight;
	      this.weightDelta = endWeight - startWeight;
   }

	/** the weight the layout started with when this animation was instantiated */
	private final float startWeight;
	/** the weight change required */
	private final float weightDelta;
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) header.getLayoutParams();
		// Linear interpolation. From 0.3 to 0.1 the delta is -0.2, so at interpolatedTime 0.5 the
		// weight is 0.3 - 0.1 = 0.2.
		lp.weight = startWeight + (weightDelta * interpolatedTime);
		header.setLayoutParams(lp);
	}
	@Override
	public boolean willChangeBounds() {
		return true;
	}
	}	

/**
 * Mutable holder for a single int, declared as an inner class of Records.
 */
public class IntHolder {
    public IntHolder() {
    }
    
    public IntHolder(int value) {
        this.value = value;
    }
    
    public int value;
}	

}
