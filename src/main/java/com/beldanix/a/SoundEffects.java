/*
 * Plays short sounds through a SoundPool that runs at most two streams at once, at a volume that
 * follows the device's music volume. load hands out its own keys, 1, 2, 3 and so on in call order,
 * and maps each key to the sample id that SoundPool returns. play takes one of these keys and
 * records the stream it starts, so that stopAll can halt every started stream. release ends the
 * pool, after which the object is not used again.
 */
package com.beldanix.a;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;

public final class SoundEffects {

	private SoundPool soundPool;
	private HashMap<Integer, Integer> loadedIds;
	// The streams that play started; stop takes these, not the loaded sample ids.
	private ArrayList<Integer> streamIds = new ArrayList<Integer>();
	private Context context;
	
	private int nextId = 0;
	
	@SuppressWarnings("unused")
	private AudioManager audioManager;
	
	@SuppressWarnings("unused")
	private SoundEffects() { }

	public SoundEffects(Context context) {
		this.context = context;
		this.soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		this.loadedIds = new HashMap<Integer, Integer>();
		
		this.audioManager = (AudioManager) this.context.	
				getSystemService(Context.AUDIO_SERVICE);
	}
	
	public int getLoadedCount() {
		return this.loadedIds.size();
	}
	
	public void load(int resourceId) {
		// The counter is incremented before it is stored, so the first key is 1; after clear, keys
		// start again at 1.
		nextId++;
		int id = this.soundPool.load(this.context, resourceId, 1);
		this.loadedIds.put(nextId, id);
	}
	
	public void clear() {
		nextId = 0;
		this.loadedIds.clear();
	}
	
	public void play(int loadedId) {
		
		// The cast happens before the division, so the division is done in floats: a music volume
		// of 6 out of a maximum of 15 gives 0.4.
		float volume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		
		try {
			// An unknown key makes get return null, and unboxing it throws. The catch swallows
			// that, so nothing is played or recorded.
			this.streamIds.add(this.soundPool.play(this.loadedIds.get(loadedId), volume, volume, 1, 0, 1));
		}
		catch(Exception e) {
			//	Ignore this exception
		}
	}
	
	public void stopAll() {
		for(int i : this.streamIds) {
			this.soundPool.stop(i);
		}
		this.streamIds.clear();
	}
	
	public boolean isMusicPlaying() {
		return audioManager.isMusicActive();
	}
	
	public void release() {
		
		// The guard means a second call skips the stopping and releasing.
		if(this.soundPool != null) {
			this.stopAll();
			this.soundPool.release();
			this.soundPool = null;
			this.loadedIds = null;
		}
		
		if(this.loadedIds != null) {
			this.loadedIds.clear();
			this.loadedIds = null;
		}
		
		this.audioManager.unloadSoundEffects();
	}
}
