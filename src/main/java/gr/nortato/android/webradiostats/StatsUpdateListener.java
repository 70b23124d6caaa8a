/*
 * Lets the code that runs an update report back whether it finished or failed, through one of two
 * calls.
 */
package gr.nortato.android.webradiostats;

/**
 * Callback pair for an update that succeeded (onUpdateDone) or failed (onUpdateError).
 */
public interface StatsUpdateListener
{
	public void onUpdateDone();
	public void onUpdateError();
}
