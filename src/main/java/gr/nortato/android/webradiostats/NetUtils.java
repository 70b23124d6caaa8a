/*
 * Opens HTTP GET streams with optional Basic authentication and gzip support, and formats a count
 * of seconds as hh:mm:ss. openUrl returns null for a malformed URL, any I/O error or a status
 * other than 200, and otherwise hands the open stream to the caller to read and close.
 */
package gr.nortato.android.webradiostats;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class NetUtils {

	public static InputStream openUrl(String urlString) {
		// Passing null credentials means no Authorization header is sent.
		return openUrl(null, null, urlString);
	}

	public static InputStream openUrl(String username, String password, String urlString) {
		try {
			URL url = new URL(urlString);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

			// Add Basic Authentication if requested
			if (username != null && password != null) {
				// Basic auth value is Base64 of "user:pass", kept on one line by NO_WRAP however long
				// it is.
				String authString = new String(Base64.encode((username + ":" + password).getBytes(), Base64.NO_WRAP));
				urlConnection.setRequestProperty("Authorization", "Basic " + authString);
			}
			urlConnection.setRequestProperty("User-Agent", "Mozilla");
			urlConnection.setRequestMethod("GET");
			urlConnection.addRequestProperty("Accept-Encoding", "gzip");
			// Both timeouts are 5000 ms; a timeout raises an IOException, so the method returns
			// null.
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(5000);

			// Server has responded, but resource unavailable
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				urlConnection.disconnect();
				return null;
			}
			// Response is gzipped, use decompression
			if (urlConnection.getContentEncoding() != null && urlConnection.getContentEncoding().equalsIgnoreCase("gzip")) {
				return new GZIPInputStream(urlConnection.getInputStream());
			} else
				// Everything OK
				return urlConnection.getInputStream();
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Example: 3725 gives hours 1, remainder 125, mins 2, secs 5, so "01:02:05"; hours are padded
	 * to two digits but not capped, so 360000 gives "100:00:00".
	 */
	public static String formatDuration(int time) {
		int hours = time / 3600;
		int remainder = time - hours * 3600;
		int mins = remainder / 60;
		remainder = remainder - mins * 60;
		int secs = remainder;
		String s = "";
		s += (hours < 10 ? "0" : "") + hours;
		s += ":" + ((mins < 10) ? "0" : "") + mins;
		s += ":" + ((secs < 10) ? "0" : "") + secs;
		return s;
	}

}
