package gr.nortato.android.webradiostats;

/**
 * Callback pair for an update that succeeded (onPlay) or failed (onUpdateError).
 */
public interface PlaybackListener
{
	public void onPlay();
	public void onUpdateError();
}
