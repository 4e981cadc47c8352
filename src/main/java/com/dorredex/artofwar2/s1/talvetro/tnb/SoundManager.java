/*
 * Plays a fixed, indexed set of sound assets and pauses or resumes them with the application
 * lifecycle. The constructor registers the instance as a status listener and builds one player per
 * name, and destroy unregisters it and releases the players. play and stop record the last
 * requested index and loop count in static fields, so onStart can restart that sound after onStop
 * has paused everything. Each player is an inner MediaPlayer that starts over by seeking to zero,
 * starts in the seek callback, and plays again from the completion callback while loops remain.
 */
package com.dorredex.artofwar2.s1.talvetro.tnb;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.Canvas;
import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener
{
	/**
	 * Suffixes added to a resource name in this order; createPlayer keeps the first one that
	 * yields an asset.
	 */
	private	static final	String[]				FILE_EXTENSIONS = { "o", "3", "m" };

	private	static	final	String				DEBUG_TAG = "SOUND_MANAGER";
	private static final boolean STOP_STARTED = false;
	public static boolean SoundIsOn = false;
	private static MIDlet midlet = null;
	
	/**
	 * Set by onStop and cleared by onStart; while it is true, play starts nothing and returns -1.
	 */
	private static	boolean				bPause = false;

	/**
	 * Static, so every instance shares it; -1 means there is nothing to resume.
	 */
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount  = -1;
	
    public MediaPlayerAdequate[]    players;
	
	public SoundManager(String[] soundNames, int iType) 
	{ 
		this(null, null, soundNames, iType, STOP_STARTED); 
	}
	
	public SoundManager(MIDlet myMidlet, Canvas myCanvas, String[] soundNames, int iType, boolean bStopStarted) 
	{
		AppCtrl.addApplicationStatusListener(this);
		
		midlet = myMidlet;
		
		players = new MediaPlayerAdequate[soundNames.length];
		for(int i = 0; i < soundNames.length; i++) 
			players[i] = createPlayer(soundNames[i]);
	}
	
	public void setPriority(String perf) { }
	
    public void destroy() 
    {
    	AppCtrl.removeApplicationStatusListener(this);
    	if (players != null)
    	{
	        for (int i = 0; i < players.length; i++) 
	        {
	            if (players[i] != null) 
	            {
	                players[i].release();
	                players[i] = null;
	            }
	        }
	        players = null;
    	}
    }
    
    // tries each known extension until an asset is found
    public MediaPlayerAdequate createPlayer(String resourceName)
    {
    	for (int i=0; i<FILE_EXTENSIONS.length; i++)
    	{
    		try {
	            AssetFileDescriptor afd = AppCtrl.getResourceAsAssetFileDescriptor(resourceName + FILE_EXTENSIONS[i]);    			
				// A null descriptor or an exception moves on to the next extension. If none works,
				// the slot stays null, and play, stop and isPlayed skip it.
				if (null != afd)
					return new MediaPlayerAdequate(afd);
    		} catch (Exception err) {
    			err.printStackTrace();
    		}
    	}
    	return null;
    }
    
	public boolean isPlayed(int soundIndex)
	{
		return players[soundIndex] != null && players[soundIndex].isPlaying();
	}
	
	public boolean isPlayed()
	{
		return false;
	}
	
    /**
     * Returns the index it started, or -1 when sound is paused, muted or the slot has no player. A
     * sound that is already playing keeps running and is not restarted. The request is recorded
     * even when it is refused.
     */
    public int play(int soundIndex, int loopCount) 
    {
    	iLastSoundIndex = soundIndex;
    	iLastLoopCount  = loopCount;
    	if (bPause || !SoundIsOn || players[soundIndex] == null)
    		soundIndex = -1;
    	else 
    	{
    		if (!players[soundIndex].isPlaying())
    		{
	    		try 
		    	{ 
	    			players[soundIndex].play(loopCount); 
		    	} 
	    		catch (Exception err) 
	    		{ 
					err.printStackTrace();
	    		}
    		}
    	}
        return soundIndex;
    }

    public void stop(int soundIndex) 
    {
        iLastSoundIndex = -1;
        iLastLoopCount  = -1;
    	if (players[soundIndex] != null) 
    	{
    		// Marking the player stopped keeps its seek and completion callbacks from starting it
    		// again.
    		players[soundIndex].stateStoped = true;
    		if (players[soundIndex].isPlaying())
    			players[soundIndex].pause();
    	}
    }    
    
    public void stop() 
	{
		stopAll();
	}
    
    private void stopAll() 
    {
        for (int i = 0; i < players.length; i++) {
            stop(i);
        }
    }
    
	public void setVolume(int level) {}
    
    public static boolean VibraIsOn = false;
    public static void vibrate(int duration_in_ms) 
    {
    	if (VibraIsOn && midlet != null)
    	{
    		try 
    		{
    			Display.getDisplay(midlet).vibrate(duration_in_ms);
    		} catch (Exception err) {}
    	}
    }

	@Override
	public void onStart()
	{
		// Replays the sound recorded by the last play; for example, play(2, -1) before the app
		// stopped restarts index 2 looping forever.
		bPause = false;
        if (iLastSoundIndex > -1)
        	play(iLastSoundIndex, iLastLoopCount);
	}

	@Override
	public void onStop()
	{
		bPause = true;
		for (int i = 0; i<players.length; i++) 
		{
            if (players[i] != null) 
            {
            	players[i].stateStoped = true;
        		if (players[i].isPlaying())
        			players[i].pause();
            }
        }
	}
	
	private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
	{
		private	static	final	String				DEBUG_TAG = "M_P_A";
		
		/**
		 * Plays remaining: the completion callback decrements it while it is above 1 and plays
		 * again, so play(k, 3) gives three plays.
		 */
		public	int					loops = 1;
		public	boolean				stateReady = false;
		public	boolean				stateStoped = false;
	
		public MediaPlayerAdequate(AssetFileDescriptor afd)	throws IOException 
		{
			super();
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
			prepare();
		}
		
		// playback starts once the seek to the beginning completes
		public void play(int loops_num) 
		{
			if (!stateReady || bPause)
				return;
			loops = loops_num;
			stateStoped = false;
			seekTo(0);
		}
	
		@Override
		public void onSeekComplete(MediaPlayer mp) 
		{
			if (!stateStoped)
			{
				try {
					Thread.sleep(10);
				} catch (Exception e) {}
				mp.start();
			}	}
	
		// loops == -1 means loop forever
		@Override
		public void onCompletion(MediaPlayer mp)
		{
			if ((loops > 1 || loops == -1)&& !stateStoped) 
			{
				if (loops > 1) loops--;
				mp.seekTo(0);
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) 
		{
			// play is ignored until this callback sets the flag, and release clears it again.
			stateReady = true;
		}
	
		@Override
		public void release() 
		{
			stateReady = false;
			super.release();
		}
		
	}
	
}
