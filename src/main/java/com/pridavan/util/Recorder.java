/*
 * Holds a single MediaRecorder and moves between IDLE_STATE and RECORDING_STATE, notifying the
 * listener on each real change and on errors. startRecording always stops any running clip first,
 * and stop computes the clip's length. clear and delete reset what is remembered. The same file is
 * reused for every new clip until delete forgets it, so each new recording overwrites the previous
 * one.
 */
package com.pridavan.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice clip at a time with MediaRecorder into the voice folder, and remembers its
 * file and length in seconds.
 */
public class Recorder {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;

	/** The clip file could not be created. */
	public static final int SDCARD_ACCESS_ERROR = 1;
	/** MediaRecorder could not be prepared or started. */
	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);
	}

	private OnStateChangedListener mOnStateChangedListener;
	private int mState = IDLE_STATE;
	private long mSampleStart;
	private int mSampleLength;
	private File mSampleFile;
	private MediaRecorder mRecorder;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mOnStateChangedListener = listener;
	}

	public int state() {
		return mState;
	}

	/** Length of the last clip in whole seconds, 0 when there is none. */
	public int sampleLength() {
		return mSampleLength;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	/** Loudest level since the previous call while recording, 0 otherwise. */
	public int getMaxAmplitude() {
		if (mState != RECORDING_STATE) {
			return 0;
		}
		// mRecorder is non-null whenever the state is RECORDING_STATE, since the state is set only
		// after a successful start and stop clears both together.
		return mRecorder.getMaxAmplitude();
	}

	/**
	 * Starts a new clip. outputfileformat is a MediaRecorder.OutputFormat value and extension the
	 * file's suffix, e.g. ".amr".
	 */
	public void startRecording(int outputfileformat, String extension, Context context) {
		// Ending the previous clip first means at most one MediaRecorder is ever open.
		stop();
		if (mSampleFile == null) {
			File dir = new File(AsyncTaskFactory.getInstance().folderVoice);
			try {
				dir.mkdirs();
				// createTempFile puts a unique number between the prefix and the suffix, so clips
				// never clash by name.
				mSampleFile = File.createTempFile("recording", extension, dir);
			} catch (IOException e) {
				setError(SDCARD_ACCESS_ERROR);
				return;
			}
		}
		mSampleLength = 0;
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then output format, then encoder and file,
			// then prepare and start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(outputfileformat);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mSampleFile.getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and the state stays IDLE_STATE; the listener
			// hears only onError.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			setError(INTERNAL_ERROR);
			return;
		}
		// Timing starts after start, so setup time is not counted.
		mSampleStart = SystemClock.elapsedRealtime();
		setState(RECORDING_STATE);
	}

	/**
	 * Ends the clip being recorded, if any; a clip shorter than a second counts as one second.
	 */
	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			// stop throws when no audio has been captured yet, for example right after start; the
			// release below must still run.
			mRecorder.stop();
		} catch (RuntimeException e) {
		}
		mRecorder.release();
		mRecorder = null;
		// A clip of 2.9 s counts as 2 s; one of 0.4 s gives 0 and becomes 1.
		mSampleLength = (int) ((SystemClock.elapsedRealtime() - mSampleStart) / 1000);
		if (mSampleLength == 0) {
			mSampleLength = 1;
		}
		setState(IDLE_STATE);
	}

	/** Stops and forgets the clip's length; the file stays until delete. */
	public void clear() {
		stop();
		mSampleLength = 0;
	}

	/** Stops and removes the clip's file. */
	public void delete() {
		stop();
		if (mSampleFile != null) {
			mSampleFile.delete();
		}
		mSampleFile = null;
		mSampleLength = 0;
	}

	private void setState(int state) {
		// Repeated states are dropped, so the listener sees only real changes.
		if (state == mState) {
			return;
		}
		mState = state;
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onStateChanged(state);
		}
	}

	private void setError(int error) {
		if (mOnStateChangedListener != null) {
			mOnStateChangedListener.onError(error);
		}
	}
}
