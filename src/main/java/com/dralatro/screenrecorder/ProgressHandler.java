package com.dralatro.screenrecorder;

import android.os.Handler;
import android.os.Message;

/**
 * Polls the activity's trimmer on the main thread, updates the activity's progress dialog and
 * reschedules itself every second until the cut is finished.
 */
final class ProgressHandler extends Handler
{
    private final activity_add_audio_track activity;


    ProgressHandler(activity_add_audio_track activity)
    {
        this.activity = activity;
    }


    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        if (activity.trimmer.cutFinished) {

            // The flag is reset before closing so a later mix does not finish at once.
            activity.trimmer.cutFinished=false;
            activity.progressDialog.setMessage(activity.getString(R.string.finished));
            activity.progressDialog.dismiss();

            activity.setProgressBarIndeterminateVisibility(false);

            activity.finish();
        }
        else{

            activity.progressDialog.setMessage(activity.outputName+"\n"+activity.getString(R.string.donemuxer)+activity.trimmer.mStrTimeCutted);

            //calculer le % effectué
            int pourcentage=(int)(((float)activity.trimmer.mTimeCutted/(float)activity.durationSeconds)*100f);

            activity.progressDialog.setProgress(pourcentage);
            // Re-posting on each tick is what keeps the polling loop alive.
            activity.handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
}
