/*
 * Plays audio on Android: short effects through a SoundPool, and one music track and one teaching
 * track, each through its own MediaPlayer. Names starting with "http" are either streamed or, for
 * effects, downloaded once into the FileUtils root on a DownThread. Other names are opened from
 * the assets under "res/". A name-to-id map makes each effect load only once, and onPause records
 * which players were running so that onResume restarts just those.
 */
package com.elririx.bbysen;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

public class NativeAudio
{
	AssetManager		mAssets;
	SoundPool			mSound;
	MediaPlayer			mMusic;
	MediaPlayer			mTech;
	/**
	 * Maps each requested sound name to its SoundPool id. A value of -1 marks a load that is
	 * pending or failed, so repeat calls neither reload nor play that name.
	 */
	HashMap<String, Integer> mSoundIds;
	Handler				mTimer;
	boolean				mMusicPaused;
	boolean				mTechPaused;

	public void stopMusic()
	{
		if (mMusic == null)
			return;
		Log.i("NativeAudio", "stopMusic");
		mMusic.stop();
		mMusic.release();
		mMusic = null;
	}

	public void stopTech()
	{
		if (mTech == null)
			return;
		Log.i("NativeAudio", "stopteach");
		mTech.stop();
		mTech.release();
		mTech = null;
	}

	public NativeAudio(AssetManager assets)
	{
		mAssets = assets;
		mSound = new SoundPool(8, AudioManager.STREAM_MUSIC, 100);
		mSoundIds = new HashMap<String, Integer>();
		mTimer = new Handler();
		// Every load started by playSound ends here. So the first request for a name is played at
		// volume 1 once the sample is ready, not at the volume the caller passed.
		mSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
		{
			@Override
			public void onLoadComplete(
				SoundPool soundPool,
				int id,
				int status)
			{
				Log.i("NativeAudio", "play sound id:" + id);
				soundPool.play(id, 1, 1, 1, 0, 1.0f);
			}
		});
	}

	/**
	 * Downloads one remote effect away from the calling thread. It reports the downloader's status
	 * (1 already present, 0 downloaded, -1 failed) back through mHandler.
	 */
	class DownThread extends Thread
	{
		String mUrl;
		String mFileName;
		Handler mHandler;

		public DownThread(String url)
		{
			mUrl = url;
			// The file name keeps the leading slash: a URL ending in /snd/hit.ogg gives /hit.ogg,
			// which is resolved under the FileUtils root.
			mFileName = url.substring(url.lastIndexOf('/'));
			// The Handler is created in the constructor, so it belongs to the Looper of the thread
			// that calls playSound. onSoundDownload therefore runs there, not on the worker
			// thread.
			mHandler = new Handler() {
				public void handleMessage(Message m) {
					super.handleMessage(m);
					onSoundDownload(mUrl, mFileName, m.what);
				}
			};
		}

		public void run()
		{
			HttpDownloader down = new HttpDownloader();
			Log.i("NativeAudio", "begin download "+mUrl);
			int ret = down.downFile(mUrl, mFileName);
			mHandler.sendEmptyMessage(ret);
		}
	}

	void onSoundDownload(String name, String fileName, int result)
	{
		// Only a fresh download (0) loads the file. A result of 1 or -1 leaves the -1 placeholder,
		// so later calls for that name play nothing.
		if (result == 0)
		{
			Log.i("NativeAudio", "download finish. playSound " + name + " file: " + FileUtils.FileName(fileName));
			int id = mSound.load(FileUtils.FileName(fileName), 0);
			mSoundIds.remove(name);
			mSoundIds.put(name, id);
		}
	}

	public void playSound(String name, float volume)
	{
		Log.i("NativeAudio", "playSound " + name);

		if (mSoundIds.containsKey(name) == false)
		{
			if (name.startsWith("http"))
			{
				// The placeholder goes in before the download starts, so calls made while it is
				// running do not start a second thread.
				mSoundIds.put(name, -1);
				String fileName = name.substring(name.lastIndexOf('/'));
				int id;
				if (FileUtils.isFileExist(fileName))
				{
					id = mSound.load(FileUtils.FileName(fileName), 1);
					mSoundIds.remove(name);
					mSoundIds.put(name, id);
				}
				else
				{
					new DownThread(name).start();
				}
			}
			else
			{
				try
				{
					AssetFileDescriptor fd = mAssets.openFd("res/" + name);
					int id = mSound.load(fd, 1);
					mSoundIds.put(name, id);
					Log.i("NativeAudio", "load sound id:" + id);
				} catch (IOException e)
				{
					Log.e("NativeAudio", "load sound " + name + " failed: " + e.getMessage());
					// A missing asset is recorded as -1 so it is not retried on every call.
					mSoundIds.put(name, -1);
				}
			}
		}
		else
		{
			int id = mSoundIds.get(name);
			// Only a positive id is played, which skips the -1 placeholder.
			if (id > 0)
			{
				Log.i("NativeAudio", "play sound id:" + id);
				mSound.play(id, volume, volume, 1, 0, 1.0f);
			}
		}
	}

	/**
	 * Replaces any current teaching clip. Preparation is synchronous, so a remote URL blocks the
	 * calling thread until it is ready.
	 */
	public void playTeach(String name, float volume)
	{
		Log.i("NativeAudio", "playTech " + name);
		if (mTech != null)
			stopTech();
		mTech = new MediaPlayer();
		mTech.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mTech.setVolume(volume, volume);
		try
		{
			if (name.startsWith("http"))
			{
				mTech.setDataSource(name);
				mTech.prepare();
				mTech.start();
			}
			else
			{
				AssetFileDescriptor afd = mAssets.openFd("res/" + name);
				try
				{
					mTech.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally
				{
					afd.close();
				}
				mTech.prepare();
				mTech.start();
			}
		} catch (IOException e)
		{
			// On failure the partly set up player is released and the field is cleared, so
			// stopTech and onResume see no player.
			Log.e("NativeAudio", "player tech " + name + " failed: " + e.getMessage());
			mTech.release();
			mTech = null;
		}
	}

	/**
	 * Starts music asynchronously: the prepared listener begins playback, and the completion
	 * listener frees the player, leaving mMusic null after a track ends.
	 */
	public void playMusic(String name, boolean looping)
	{
		Log.i("NativeAudio", "playMusic " + name);
		if (mMusic != null)
			stopMusic();
		mMusic = new MediaPlayer();
		mMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try
		{
			if (name.startsWith("http"))
			{
				mMusic.setDataSource(name);
				mMusic.prepareAsync();
				mMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						mMusic.start();
					}
				});
				mMusic.setLooping(looping);
			}
			else
			{
				AssetFileDescriptor afd = mAssets.openFd("res/" + name);
				try
				{
					mMusic.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally
				{
					afd.close();
				}
				mMusic.prepareAsync();
				mMusic.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
				{
					@Override
					public void onPrepared(MediaPlayer mp)
					{
						mMusic.start();
					}
				});
				mMusic.setLooping(looping);
			}
			// A looping track never completes, so only non-looping tracks release themselves here.
			mMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					mMusic.release();
					mMusic = null;
				}
			});
		} catch (IOException e)
		{
			Log.e("NativeAudio", "player music " + name + " failed: " + e.getMessage());
			mMusic.release();
			mMusic = null;
		}
	}

	public void onResume()
	{
		if (mMusic != null && mMusicPaused)
			mMusic.start();
		if (mTech != null && mTechPaused)
			mTech.start();
	}

	public void onPause()
	{
		// Only what is playing is paused, and only that is started again on resume.
		mMusicPaused = mMusic != null && mMusic.isPlaying();
		if (mMusicPaused)
			mMusic.pause();
		mTechPaused = mTech != null && mTech.isPlaying();
		if (mTechPaused)
			mTech.pause();
	}
}
