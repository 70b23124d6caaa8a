/*
 * Maps an IP address string to a country code using a GeoIP database shipped in the app's assets.
 * getInstance first has prepareDataFile copy the asset into the cache directory, then builds one
 * shared LookupService that holds the data in memory, and every later call reuses it. If the copy
 * or the load fails, getInstance returns null and leaves the instance empty, so callers must check
 * for null and the next call tries again.
 */
package gr.nortato.android.webradiostats;

import android.content.Context;

import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GeoIpLookup {

	private static GeoIpLookup instance;

	LookupService lookupService = null;

	private GeoIpLookup(File dataFile) throws IOException {
		// Load Data from file
		lookupService = new LookupService(dataFile, LookupService.GEOIP_MEMORY_CACHE);

	}

	public static GeoIpLookup getInstance(Context ctx) {
		// Locking on the class keeps two threads from copying the file or building the service at
		// the same time.
		synchronized (GeoIpLookup.class) {
			if (instance == null) {
				File dataFile = prepareDataFile(ctx);
				if (dataFile == null)
					return null;
				else {
					try {
						instance = new GeoIpLookup(dataFile);
					} catch (IOException e) {
						// Left null so that the next getInstance call retries the load.
						instance = null;
					}
				}

			}
			return instance;
		}
	}

	// Unpack Geo data file from assets to cache directory
	// If unpacked less than 3 days ago, no need to overwrite
	private static File prepareDataFile(Context ctx) {
		File dataFile = new File(ctx.getCacheDir(), "GeoIp.dat");

		// The age limit is 3*24*60*60*1000L = 259,200,000 ms; the L keeps the product in long
		// arithmetic.
		if (!dataFile.exists() || ((System.currentTimeMillis() - dataFile.lastModified()) >= 3 * 24 * 60 * 60 * 1000L)) {
			InputStream source = null;
			try {
				source = ctx.getAssets().open("GeoIP.dat");
			} catch (IOException e) {
				return null;
			}

			FileOutputStream target = null;
			try {
				target = new FileOutputStream(dataFile);
			} catch (FileNotFoundException e) {
				try {
					source.close();
				} catch (Exception ex) {
				}
				return null;
			}

			byte[] buffer = new byte[1024];
			int bytesRead;
			try {
				// read returns -1 at end of stream, which ends the loop.
				while ((bytesRead = source.read(buffer)) > 0) {
					target.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				// A partly written file is deleted and not returned, so the next call unpacks it again
				dataFile.delete();
				dataFile = null;
			}
			try {
				target.close();
			} catch (Exception ex) {
			}
			try {
				source.close();
			} catch (Exception ex) {
			}
		}
		return dataFile;
	}

	public String lookup(String ipaddress) {
		// Expects a textual IP address and returns only the country code from the lookup.
		return lookupService.getCountry(ipaddress).getCode();
	}
	
}
