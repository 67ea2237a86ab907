/*
 * Checks that the game's sound calls through GameMG reach SoundPlay's AudioTrack. Launch opens a
 * playing 22050 Hz mono track, and a touch leads the game to play samples. Reaching the marker
 * then reports OnSoundComplete to the game. Pause, resume and close change the track's state;
 * after close every call is ignored and PlayPCM returns 0.
 */
package com.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SoundPlayTest {

	private static AudioTrack track() {
		// Reads the private m_track of the shared GameMG.mSoundPlay, which is null after
		// CloseSound.
		return ReflectionHelpers.getField(GameMG.mSoundPlay, "m_track");
	}

	/** What the host's audio does once playback reaches the marker that SoundPlay set. */
	private static void markerReached(AudioTrack track) {
		// Calls AudioTrack's private static event entry with the marker event code, so the track's
		// listener runs as it would for real playback.
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<>(track)),
				ClassParameter.from(int.class, 3 /* NATIVE_EVENT_MARKER */),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
				ClassParameter.from(Object.class, null));
		// The event is delivered through the main looper, so idling it runs onMarkerReached.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void gameSoundCallsDriveTheTrack() {
		FrameActivity activity = Robolectric.buildActivity(FrameActivity.class).setup().get();
		AudioTrack track = track();
		assertEquals(22050, track.getSampleRate());
		assertEquals(AudioFormat.CHANNEL_OUT_MONO, track.getChannelConfiguration());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

		// The touch makes the game write samples and set a marker; reaching it makes
		// OnSoundComplete the last game call.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		markerReached(track);
		assertEquals("OnSoundComplete", FrameActivityTest.lastCall());

		GameMG.PauseSound();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		GameMG.ResumeSound();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		// Close releases the track, which becomes uninitialized, and clears the field.
		GameMG.CloseSound();
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		assertNull(track());

		// With no track these calls do nothing, and PlayPCM returns 0 samples written.
		GameMG.PauseSound();
		GameMG.ResumeSound();
		GameMG.CloseSound();
		assertEquals(0, GameMG.PlayPCM(new short[4], 4));
	}

	@Test
	public void openSoundFailsOnParametersNoTrackTakes() {
		// 12345 is not an encoding AudioTrack accepts, so its constructor throws
		// IllegalArgumentException and OpenSound returns -1.
		assertEquals(-1, new SoundPlay().OpenSound(22050, AudioFormat.CHANNEL_OUT_MONO, 12345, 4096));
	}
}
