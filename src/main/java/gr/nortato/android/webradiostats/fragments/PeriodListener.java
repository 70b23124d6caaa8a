/*
 * Callback through which fragments receive a selected id and a millis value.
 */
package gr.nortato.android.webradiostats.fragments;

public interface PeriodListener {
    void onPeriodChanged(long streamId, long millis);
}
