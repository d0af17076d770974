/*
 * Loads a list of raw sound resources into one SoundPool of up to 10 streams and plays them by
 * their position in that list. play sends the volume to both channels and plays once at normal
 * rate.
 */
package com.qualeren.lib_v1;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * 声音播放器
 */
final public class SoundPlayer {

    private Context context;
    private HashMap soundIds;
    private SoundPool soundPool;

    public SoundPlayer(Context c, int rawSounds[]) {
        context = c;
        loadSounds(rawSounds);
    }

    private void loadSounds(int rawSounds[]) {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap();

        for (int i = 0; i < rawSounds.length; i++) {
            soundIds.put(i, soundPool.load(context, rawSounds[i], i));
        }
    }

    public final void play(int index, float volume) {
        // An index that was never loaded gives null, which fails when unboxed.
        soundPool.play((Integer) soundIds.get(index), volume, volume, 1, 0, 1.0f);
    }

}
