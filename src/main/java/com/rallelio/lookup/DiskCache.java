package com.rallelio.lookup;

import com.maxmind.geoip.Country;
import com.maxmind.geoip.LookupService;

import java.io.File;
import java.io.IOException;

/**
 * Country reader over a GeoIP country data file. options are LookupService's, e.g. 1 keeps the
 * whole file in memory.
 */
public class DiskCache {

	private LookupService service;

	public DiskCache(File dataFile, int options) throws IOException {
		super();
		this.service = new LookupService(dataFile, options);
	}

	public Country get(String ip) {
		return service.getCountry(ip);
	}

}
