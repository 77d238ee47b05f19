package com.mivorio.dev232445.app387456;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the text fields and entries of one media item
 */
final class MediaData {
	final MediaCatalog owner;
	String name;
	String subtitle;
	String description;
	String url;
	List entries;

	/**
	 * Every text field starts as an empty string rather than null, and the entry list starts
	 * empty.
	 */
	private MediaData(MediaCatalog catalog) {
		this.owner = catalog;
		this.name = "";
		this.subtitle = "";
		this.description = "";
		this.url = "";
		this.entries = new ArrayList();
	}

	MediaData(MediaCatalog catalog, byte b) {
		this(catalog);
	}
}
