/*
 * Opens AddNewWebradio with request extra 2 and request code 1 from the owning StreamsFragment, so
 * the result arrives in that fragment's onActivityResult.
 */
package gr.nortato.android.webradiostats.fragments;

import android.content.Intent;
import android.view.View;

import gr.nortato.android.webradiostats.activities.AddNewWebradio;

class AddStreamClickListener implements View.OnClickListener {

    final StreamsFragment owner;

    AddStreamClickListener(StreamsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.getActivity(), AddNewWebradio.class);
        intent.putExtra("request", 2);
        owner.startActivityForResult(intent, 1);
    }
}
