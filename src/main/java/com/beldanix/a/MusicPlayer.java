/*
 * Keeps one shared MediaPlayer in static state, so every method acts on the track that load most
 * recently created. Each call other than load does nothing while no track is held, and release
 * drops both the player and the singleton holder.
 */
package com.beldanix.a;

import android.content.Context;
import android.media.MediaPlayer;

public final class MusicPlayer {
	private static MusicPlayer instance = null;
	private static MediaPlayer player = null;
	@SuppressWarnings("unused")
	private static Context context;

	private MusicPlayer() {
		super();
		instance = null;
		player = null;
	}
	
	public synchronized static MusicPlayer getInstance() {
		if(instance == null) {
			instance = new MusicPlayer();
		}
		
		return instance;
	}
	
	public static void load(final Context context, final int id) {
		MusicPlayer.context = context;
		// The track that was loaded before is released, not left behind.
		if(player != null) {
			player.release();
		}
		// MediaPlayer.create returns null when creation fails, so later calls then do nothing
		// until another load succeeds.
		player = MediaPlayer.create(context, id);
	}
	
	public static void rewind() {
		if(player != null) {
			player.seekTo(0);
		}
	}
	
	public static void play() {
		if(player != null) {
			final float volume = 1.0F;
			player.setVolume(volume, volume);
			player.start();
		}
	}
	
	public static void stop() {
		if(player != null) {
			player.stop();
		}
	}
	
	public static boolean isPlaying() {
		boolean playing = false;
		
		if(player != null) {
			// A player in an unusable state throws IllegalStateException here, which is reported
			// as not playing.
			try {
				playing = player.isPlaying();
			}
			catch(IllegalStateException e) {
				//	Ignore this
			}
		}
		
		return playing;
	}
	
	public static void pause() {
		if(player != null) {
			player.pause();
		}
	}
	
	public static void release() {
		if(player != null) {
			// The player is set to null after release, so repeat calls and later playback calls do
			// nothing.
			player.reset();
			player.release();
			player = null;
		}
		
		instance = null;
	}
}
