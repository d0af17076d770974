/*
 * Wraps one MediaPlayer built from a resource id and plays it on a loop at a chosen volume.
 */
package com.qualeren.lib_v1;

import android.content.Context;
import android.media.MediaPlayer;

public final class MusicPlayer {
	
	private MediaPlayer player;

	public MusicPlayer(Context context, int res) {
		// MediaPlayer.create returns null when the resource cannot be prepared, and both methods
		// then do nothing.
		player = MediaPlayer.create(context, res);
	}

	public final void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public final void play(float playVolume) {
		if (player != null) {
			player.setVolume(playVolume, playVolume);
			player.setLooping(true);
			player.start();
		}
	}

}
