/*
 * Runs when the user confirms the deletion dialog built in StreamsFragment.onAction. It removes
 * the webradio together with its streams and listener rows, then has the fragment reload, moving
 * the selection to 0 when the deleted webradio was the selected one.
 */
package gr.nortato.android.webradiostats.fragments;

import android.content.DialogInterface;

import gr.nortato.android.webradiostats.activities.TabsViewPagerFragmentActivity;
import gr.nortato.android.webradiostats.data.StatsDatabase;

class DeleteStreamClickListener implements DialogInterface.OnClickListener {

    private final long webradioId;
    final StreamsFragment owner;

    DeleteStreamClickListener(StreamsFragment owner, long webradioId) {
        this.owner = owner;
        this.webradioId = webradioId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        StatsDatabase database = new StatsDatabase(owner.getActivity());
        database.deleteWebradio(webradioId);

        owner.reloadStreams(webradioId == TabsViewPagerFragmentActivity.selectedStreamId);
    }
}
