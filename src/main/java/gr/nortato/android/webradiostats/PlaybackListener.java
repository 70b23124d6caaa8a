package gr.nortato.android.webradiostats;

/**
 * Callback pair for playback starting and stopping.
 */
public interface PlaybackListener
{
	public void onPlay();
	public void onStop();
}
