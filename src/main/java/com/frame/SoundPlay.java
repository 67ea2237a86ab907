package com.frame;

import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the PCM that the native game hands over through GameMG on a streaming AudioTrack, and
 * calls GameMG.OnSoundComplete from the track's marker notification once the samples given to
 * PlayPCM have been played. After CloseSound every call does nothing until OpenSound.
 */
public class SoundPlay implements AudioTrack.OnPlaybackPositionUpdateListener {

	private AudioTrack m_track = null;
	private int m_frames = 0;	// frames written since OpenSound
	
	public int OpenSound(int sampleRateInHz, int channelConfig, int audioFormat, int bufferSizeInBytes)
	{
		try {
			m_track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
					audioFormat, bufferSizeInBytes, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			return -1;
		}
		if (m_track.getState() != AudioTrack.STATE_INITIALIZED) {
			m_track.release();
			m_track = null;
			return -1;
		}
		m_frames = 0;
		m_track.setPlaybackPositionUpdateListener(this);
		m_track.play();
		return 0;
	}
	
	public int PlayPCM(short[] audioData, int words)
	{
		if (m_track == null)
			return 0;
		// The marker is counted in frames, one sample per channel.
		m_frames += words / m_track.getChannelCount();
		m_track.setNotificationMarkerPosition(m_frames);
		return m_track.write(audioData, 0, words);
	}
	
	public void PauseSound()
	{
		if (m_track != null)
			m_track.pause();
	}
	
	public void ResumeSound()
	{
		if (m_track != null)
			m_track.play();
	}
	
	public void CloseSound()
	{
		if (m_track != null) {
			m_track.stop();
			m_track.release();
			m_track = null;
		}
	}

	@Override
	public void onMarkerReached(AudioTrack track)
	{
		GameMG.OnSoundComplete();
	}

	@Override
	public void onPeriodicNotification(AudioTrack track)
	{
	}
}
