/*
 * Records microphone audio to an AMR narrow-band file through one static MediaRecorder.
 * setStorageDir must be called before prepare, which creates the directory if needed, starts
 * recording and only then notifies the listener. getVoiceLevel samples loudness while recording;
 * release stops and frees the recorder, and cancel does the same and then deletes the file.
 */
package com.daldedex.voicesdk;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class VoiceRecorder {
	
	private static String mDirString;
	private static boolean isPrepared;
	private static String mCurrentFilePathString;
	private static MediaRecorder mRecorder;
	public static AudioStageListener mListener;

	public interface AudioStageListener {
		public void wellPrepared();
	}
	
	public static void setOnAudioStageListener(AudioStageListener listener) {
		mListener = listener;
	}

	public static void setStorageDir(String dirString) {
		mDirString = dirString;
	}

	public static String getStorageDir() {
		return mDirString;
	}
	
	/**
	 * On IllegalStateException or IOException the error is only printed, isPrepared stays false
	 * and the listener is not called; the file path is already set, so cancel can still remove the
	 * file.
	 */
	public static void prepare(String fileNameString) {
		try {
			// Reset first so getVoiceLevel reports the lowest level until this attempt has started
			// recording.
			isPrepared = false;

			File dir = new File(mDirString);
			if (!dir.exists())
				dir.mkdirs();
			File file = new File(dir, fileNameString);

			mCurrentFilePathString = file.getAbsolutePath();
			// A recorder left by an earlier prepare is stopped and freed first.
			release();
			mRecorder = new MediaRecorder();
			// 设置音频源为麦克风
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setAudioEncodingBitRate(4750);
			// 设置音频格式
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 设置输出文件
			mRecorder.setOutputFile(file.getAbsolutePath());
			// 设置音频编码
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// 准备
			mRecorder.prepare();
			// 开始
			mRecorder.start();

			// 准备结束
			isPrepared = true;
			if (mListener != null) {
				mListener.wellPrepared();
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static String generalFileName() {
		return UUID.randomUUID().toString() + ".amr";
	}


	public static int getVoiceLevel(int maxLevel) {
		if (!isPrepared || mRecorder == null) {
			return 1;
		}
		try {
			// mRecorder.getMaxAmplitude(): 1-32767
			int num = maxLevel * mRecorder.getMaxAmplitude() / 32768;
			return num + 1;
		} catch (Exception e) {
			// 取振幅失败时按最低等级处理
		}
		return 1;
	}

	/**
	 * A null recorder makes this a no-op, and nulling mRecorder keeps a second call from stopping
	 * it again.
	 */
	public static void release() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// stop throws when nothing was recorded, e.g. after a failed prepare; the recorder is
				// still freed.
				e.printStackTrace();
			}
			mRecorder.release();
			mRecorder = null;
		}
	}

	public static void cancel() {
		release();
		if (mCurrentFilePathString != null) {
			File file = new File(mCurrentFilePathString);
			file.delete();
			// Cleared so getCurrentFilePath returns null after a cancel.
			mCurrentFilePathString = null;
		}
	}

	public static String getCurrentFilePath() {
		return mCurrentFilePathString;
	}
}
