package com.rallelio.lookup;

import java.text.SimpleDateFormat;

/**
 * Wraps a text; toString returns it unchanged, null included.
 */
public class DatedLabel {

	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	private String text;

	public DatedLabel(String text) {
		super();
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}

}
