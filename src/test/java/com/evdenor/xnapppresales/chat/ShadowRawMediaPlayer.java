package com.evdenor.xnapppresales.chat;

import android.content.Context;
import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Host set-up: Robolectric's media player plays a source only when told its details, and MediaPlayer.create
 * returns null otherwise. As Android reads them from the file, this gives a raw resource (the chat's message
 * sound) its length from its WAVE header before create opens it. Registered for every run in robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowRawMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	protected static MediaPlayer create(Context context, int resid) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(context.getResources().openRawResource(resid)))) {
			addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resid),
					new MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0));
		} catch (Exception e) {
			// not a sound file Java reads: left unknown, as Robolectric has it
		}
		return ShadowMediaPlayer.create(context, resid);
	}
}
