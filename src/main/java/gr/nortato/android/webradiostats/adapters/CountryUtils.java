/*
 * Turns a listener's country code into a readable name through Locale and into a flag by looking
 * up a drawable resource by name; both methods return null for a null code.
 */
package gr.nortato.android.webradiostats.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/**
 * Country names and flags for the two-letter codes stored with each listener.
 */
public class CountryUtils {

	/**
	 * Returns the display name of the country, or the code itself when there is none.
	 */
	public static String getName(String code) {
		if (code == null)
			return null;
		String name = new Locale("", code).getDisplayCountry();
		// An empty display name means Locale knows no name for the code, so the raw code is shown
		// instead.
		return (name.length() == 0) ? code : name;
	}

	/**
	 * Returns the app's drawable named flag_ and the lower case code, or null when the app has none.
	 */
	public static Drawable getFlag(Context context, String code) {
		if (code == null)
			return null;
		// Locale.US keeps the lower-casing independent of the device locale, so "GR" always looks
		// up flag_gr.
		int id = context.getResources().getIdentifier("flag_" + code.toLowerCase(Locale.US),
				"drawable", context.getPackageName());
		// getIdentifier returns 0 when no resource of that name exists, which becomes null here
		// instead of a failing getDrawable call.
		return (id == 0) ? null : context.getResources().getDrawable(id);
	}

}
