/*
 * Plays MIDI sound resources through one MediaPlayer per sound and follows the application's start
 * and stop events. play records the requested sound and asks its player to seek to the start; the
 * player starts itself when the seek completes and repeats by seeking again on completion. onStop
 * pauses every player, and onStart replays the last sound recorded by play, while stop clears that
 * record. The pause flag and the last-sound record are static, so all instances share them.
 */
package com.dorredex.artofwar2.s2.talvetro.tnb;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.dorredex.artofwar2.talvetro.tnb.AppCtrl;
import com.dorredex.artofwar2.talvetro.tnb.Canvas;
import com.dorredex.artofwar2.talvetro.tnb.Display;
import com.dorredex.artofwar2.talvetro.tnb.MIDlet;

import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener{
	
	private static final boolean STOP_STARTED = false;
	private static final String DEBUG_TAG="SOUND_MANAGER";
	
	/**
	 * Tried in order by createPlayer: each letter plus ".mid" is appended to the sound name, and
	 * the first resource found is used.
	 */
	private static String[] FILE_EXTENSIONS = {"o", "3", "m"};

		   
	public static boolean SoundIsOn = false;
	
	private static MIDlet midlet = null;
	
	private static boolean bPause = false;
	private static int iLastSoundIndex = -1;
	private static int iLastLoopCount = -1;
	
 
	
	public MediaPlayerAdequate[] players;
	
	
	private class MediaPlayerAdequate extends MediaPlayer implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener{
		
		private static final String DEBUG_TAG="M_P_A";
		
		public MediaPlayerAdequate(AssetFileDescriptor afd) throws IllegalArgumentException, IllegalStateException, IOException{
			super();
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			setOnSeekCompleteListener(this);
			setOnCompletionListener(this);
			setOnPreparedListener(this);
				prepare();
		}
		
		public boolean stateStoped = false;
		
		public boolean stateReady = false;
		
		/**
		 * Counts total plays: -1 repeats forever, and 3 plays the sound and then replays it twice
		 * as onCompletion counts down to 1.
		 */
		public int loops = 1;
		
		/**
		 * Does nothing while not ready or while paused; the actual start happens in
		 * onSeekComplete.
		 */
		public void play(int loops){
			if (stateReady && !bPause){
				this.loops = loops;
				stateStoped = false;
				seekTo(0);
			}
		}
		
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// stateStoped blocks the start when stop or onStop ran after the seek was requested.
			if (!stateStoped){
				try { Thread.sleep(10); } catch (Exception e) {}
				mp.start();
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (loops > 1 || loops == -1){
				if (!stateStoped){
					if (loops > 1) loops--;
					mp.seekTo(0);
				}
			}
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			stateReady = true;
		}

		@Override
		public void release() {
			stateReady = false;
			super.release();
		}
		
	}
	
	public SoundManager(String [] sounds, int BUFFER){
		this(null, null, sounds, BUFFER, STOP_STARTED);
	}
	  
	public SoundManager(MIDlet midlet_, Canvas canvas, String [] sounds, int BUFFER, boolean STOP_STARTED){
		// Registers for application start and stop events. midlet is stored statically for
		// vibrate; the two-argument constructor passes null, which turns vibrate off.
		AppCtrl.addApplicationStatusListener(this);
		midlet = midlet_;
		players = new MediaPlayerAdequate[sounds.length];
		for(int i=0;i<sounds.length;i++){
			// A slot is null when no resource is found; play, stop and isPlayed check for that.
			players[i] = createPlayer(sounds[i]);
		}
	}


	public void setPriority(String str){
	}
	
	public void destroy(){
		// The listener is removed first so that start and stop events cannot reach the array after
		// it is set to null.
		AppCtrl.removeApplicationStatusListener(this);
		if (players != null) {
			for(int i=0;i<players.length;i++){
				if (players[i] != null) {
					players[i].release();
					players[i] = null;
				}
			}
			players = null;
		}
	}

	public MediaPlayerAdequate createPlayer(String name){
		for (int i = 0; i < FILE_EXTENSIONS.length; i++) {
			try {
				AssetFileDescriptor afds = null;
					afds = AppCtrl.getResourceAsAssetFileDescriptor(name + FILE_EXTENSIONS[i] + ".mid");
					System.out.println(name + FILE_EXTENSIONS[i]);
				if (afds != null) return new MediaPlayerAdequate(afds);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
 
	
	
	public  boolean isPlayed(int index){
		return players[index] != null && players[index].isPlaying();
	}
 
	
	public boolean isPlayed(){
		return false;
	}
	
	
	public int play(int index, int loopCount){
    	// Recorded even when nothing plays, so onStart can still start the sound after a pause.
    	// Returns -1 when paused, when sound is off or when the player is missing, and otherwise
    	// index. A sound that is already playing is not restarted.
    	iLastSoundIndex = index;
    	iLastLoopCount = loopCount;
    	if (bPause || !SoundIsOn || players[index]==null){
    		return -1;
    	}
		if (!(players[index].isPlaying())) {
			try {
				players[index].play(loopCount);
				System.out.println("playSound:" + loopCount);
			} catch (Exception e) {
				e.printStackTrace();
				return index;
			}
		}
		return index;
	}
	

	
	
	public void stop(int index){
		// Clearing the record keeps onStart from resuming this sound.
		iLastSoundIndex = -1;
		iLastLoopCount = -1;
		if(players[index] != null){
				players[index].stateStoped = true; 
				if (players[index].isPlaying()) {
					players[index].pause();
				}
			
		}
	}

	
	
	public void stop(){
		stopAll();
	}
	
	
	
	private void stopAll(){
		for(int i=0;i<players.length;i++){
			stop(i);
		}
	}
	
	
	
	public void setVolume(int level){
	}
	
	
	
	public static boolean VibraIsOn = false;
	public static void vibrate(int duration){
		if (VibraIsOn &&  midlet!=null)
			try {Display.getDisplay(midlet).vibrate(duration);} catch (Exception e){}
	}

	@Override
	public void onStart() {
		bPause = false;
		if (iLastSoundIndex > -1){
			play(iLastSoundIndex, iLastLoopCount);
		}
	}

	@Override
	public void onStop() {
		// Unlike stop, this keeps the last-sound record so that onStart resumes it.
		bPause = true; 
        for(int i=0;i<players.length;i++){
        	if(players[i] != null){
        		players[i].stateStoped = true;
        		if (players[i].isPlaying()) {
        			players[i].pause();
        		}
        	}
        }
	}

}
