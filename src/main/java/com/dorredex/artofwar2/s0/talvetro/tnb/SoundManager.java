/*
 * Plays a list of sound assets, one MediaPlayer subclass per name, and pauses or resumes them with
 * the application lifecycle. play records the request and seeks the chosen player to 0,
 * onSeekComplete then starts it, and onCompletion seeks again for each remaining loop. onStop sets
 * the static pause flag and pauses every player; onStart clears it and replays the last recorded
 * request.
 */
package com.dorredex.artofwar2.s0.talvetro.tnb;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.Canvas;
import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener { 
	private final static String DEBUG_TAG = "SOUND_MANAGER";
	/**
	 * Loops by itself: play seeks to 0, onSeekComplete starts playback, and onCompletion seeks
	 * back to 0 while loops remain.
	 */
	private class MediaPlayerAdequate extends MediaPlayer 
	                                  implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
		private final static String DEBUG_TAG = "M_P_A";
		/**
		 * Set only by onPrepared and cleared by release; play does nothing until it is true.
		 */
		public boolean stateReady = false;
		/**
		 * Set by stop and onStop so that a seek or completion callback still pending does not
		 * start playback again.
		 */
		public boolean stateStoped = false; 
		public int loops = 1;
		
		public MediaPlayerAdequate(final AssetFileDescriptor afdesc) throws IOException {
			super();
			setDataSource(afdesc.getFileDescriptor(),
					afdesc.getStartOffset(),
					afdesc.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
			prepare();
		}
				
		public void play(final int loops_num) {
			if (stateReady && !bPause) {
				loops = loops_num;
				stateStoped = false;
				seekTo(0); // -> onSeekComplete
			}
		}
		
		@Override
		public void onSeekComplete(final MediaPlayer mediaPlayer) {
			if (!stateStoped) {
				try {
				    Thread.sleep(10);
				} catch (final Exception e) {}
				mediaPlayer.start();
			}
		}

		@Override
		public void onCompletion(final MediaPlayer mediaPlayer) {
			// Worked example: with loops 3 the clip plays, loops drops to 2, plays, drops to 1,
			// plays, then ends; -1 never decrements and repeats until stopped; 0 or 1 plays once.
			if ((loops > 1 || loops == -1) && !stateStoped) {
				if (loops > 1){
					loops--;
				}
				mediaPlayer.seekTo(0); // -> onSeekComplete
			}	
		}

		@Override
		public void onPrepared(final MediaPlayer mediaPlayer) {
			stateReady = true;
		}		
		
		@Override
		public void release() {
			// Cleared first so play is ignored on a released player.
			stateReady = false;
			super.release();
		}
	} // class MediaPlayerAdequate
	
	public MediaPlayerAdequate players[];
	/**
	 * Suffixes are appended to the name as is and tried in this order, and the first asset found
	 * is used.
	 */
	private static String[] FILE_EXTENSIONS = { "o", "3", "m" };
	public static boolean SoundIsOn = false;
	private final static boolean STOP_STARTED = false;

	/**
	 * Static, so each new manager replaces it; the two-argument constructor sets it to null, which
	 * turns vibrate into a no-op.
	 */
	private static MIDlet midlet = null;
	
	private static boolean bPause = false;
	/**
	 * Last requested sound and loop count, kept across pauses so onStart can replay them; stop
	 * resets both to -1.
	 */
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount = -1;
	
	public static boolean VibraIsOn = false;
	
	public SoundManager(final String []namesArray, final int formatType) {
        this(null, null, namesArray, formatType, STOP_STARTED);
    }
    
	public SoundManager(final MIDlet manager, final Canvas canvas, final String[] namesArray,
	                        final int formatType, final boolean bStopStarted) {
		AppCtrl.addApplicationStatusListener(this);
		midlet = manager;
		players = new MediaPlayerAdequate[namesArray.length];
		//-- create player for each sound
		for (int i = 0; i < namesArray.length; i++) {
			players[i] = createPlayer(namesArray[i]);
		}
	}

	// empty - no priority
	public void setPriority(final String p) 
	{
	}

	public void destroy() {
		AppCtrl.removeApplicationStatusListener(this);
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].release();
					players[i] = null;
				}
			}
			players = null;
		}
	}

	// returns null if there is no resource for such a name
	public MediaPlayerAdequate createPlayer(final String name) {
		MediaPlayerAdequate mp = null;
        AssetFileDescriptor afdesc = null;
		for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
			try {
			          afdesc = AppCtrl.getResourceAsAssetFileDescriptor(name + FILE_EXTENSIONS[i]);
				if (afdesc != null) {
					mp = new MediaPlayerAdequate(afdesc);
					break;
				}
			} catch(final Exception e) {e.printStackTrace(); continue;}
		}
		return mp;
	}

	public boolean isPlayed(final int sound_number) {
		return players[sound_number] != null && players[sound_number].isPlaying();
	}

	public boolean isPlayed() {
		return false;
	}

	/**
	 * Returns -1 when paused, when sound is off or when the slot is null, otherwise the index,
	 * even when the player was already playing and is left untouched.
	 */
	public int play(int sound_number, final int loops_num) {
		iLastSoundIndex = sound_number;
		iLastLoopCount = loops_num;
		if (bPause || !SoundIsOn || players[sound_number] == null) {
			sound_number = -1;
		}
		else if (!players[sound_number].isPlaying()) {
			try {
				players[sound_number].play(loops_num);
			} catch (final Exception e) {e.printStackTrace();}
		}
		return sound_number;
	}

	public void stop(final int sound_number) {
		iLastSoundIndex = -1;
		iLastLoopCount = -1;
		if (players[sound_number] != null) {
			players[sound_number].stateStoped = true;
			if (players[sound_number].isPlaying()) {
				// pause rather than MediaPlayer.stop keeps the player prepared, so a later seekTo
				// and start still work.
				players[sound_number].pause();
			}
		}
	}

	public void stop()
	{
		stopAll();
	}

	private void stopAll() {
		for (int i = 0; i < players.length; i++) {
			stop(i);
		}
	}

	public void setVolume(final int vol) {
	}
	
	public static void vibrate(final int duration_in_ms) {
		if (VibraIsOn && (null != midlet)) {
			try {
				Display.getDisplay(midlet).vibrate(duration_in_ms);
			} catch (final Exception e) {
				// there is no Vibrate feature
			}
		}
	}

	@Override
	public void onStart() {
		bPause = false;
		if (iLastSoundIndex > -1) {
			play(iLastSoundIndex, iLastLoopCount);
		}
	}

	@Override
	public void onStop() {
		bPause = true;
		for (int i = 0; i < players.length; i++) {
			if (players[i] != null) {
				players[i].stateStoped = true;
				if (players[i].isPlaying()) {
					players[i].pause();
				}
			}
		}
	}
}
