package com.dralatro.screenrecorder;

// The recording service's remote interface; servicerecorderLollipop.ServiceBinder implements it.
interface IservicerecorderLollipop {
	boolean isRecording();
	void startRecord();
	boolean stopRecord();
	String getRecordingFileName();
	long getRecordingFps();
	long getRecordingDuration();
	long getRecordingSize();
	void fake();
	void setFrameRate(String framRate);
	void setSize(int size);
	void setBitrate(String bit);
	void setRecordMic(boolean recordMic);
	boolean getStatusFrameBuffer();
	int getDetectCPU();
	String getCurrentLog();
	void startForegroundService();
	void setDelay(int delay);
	void setNotif(boolean notif);
	void setFrontCamera(boolean frontcam);
	void setFrontCameraSize(int width, int height);
	void setBitrateSound(String bitrate);
	void setSamplingRate(String samplingRate);
	void setChannel(int channel);
	void setTouches(boolean touches);
	void showBar(boolean show);
	boolean isActionBarVisible();
	void toggleActionBar(boolean toggle);
}
