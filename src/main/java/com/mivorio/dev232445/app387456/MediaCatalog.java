package com.mivorio.dev232445.app387456;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A podcast feed (RSS 2.0 with iTunes tags) read into its channels. A channel keeps its title,
 * subtitle, description and link, and as its entries one track for each item that has an
 * enclosure, in the feed's order.
 */
public final class MediaCatalog {
	final List<MediaData> channels = new ArrayList<MediaData>();

	/**
	 * Reads a feed. A null encoding takes the one the document declares.
	 */
	public static MediaCatalog parse(InputStream in, String encoding) throws IOException, XmlPullParserException {
		MediaCatalog catalog = new MediaCatalog();
		XmlPullParser parser = Xml.newPullParser();
		// Without namespace processing the iTunes tags keep their prefix, e.g. "itunes:author".
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, encoding);
		MediaData channel = null;
		int channelDepth = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if ("channel".equals(name)) {
				channel = new MediaData(catalog, (byte) 0);
				catalog.channels.add(channel);
				channelDepth = parser.getDepth();
			}
			// Only the channel's own tags count, not those of its image or other parts.
			else if (channel != null && parser.getDepth() == channelDepth + 1) {
				if ("item".equals(name)) {
					AudioItem item = readItem(parser, channel);
					if (item != null) {
						channel.entries.add(item);
					}
				}
				else if ("title".equals(name)) {
					channel.name = XmlUtils.readText(parser);
				}
				else if ("itunes:subtitle".equals(name)) {
					channel.subtitle = XmlUtils.readText(parser);
				}
				else if ("description".equals(name)) {
					channel.description = XmlUtils.readText(parser);
				}
				else if ("link".equals(name)) {
					channel.url = XmlUtils.readText(parser);
				}
			}
		}
		return catalog;
	}

	/**
	 * Returns the first channel, or an empty one when the feed has none.
	 */
	public MediaData getChannel() {
		return this.channels.isEmpty() ? new MediaData(this, (byte) 0) : this.channels.get(0);
	}

	/**
	 * Reads one item up to its end tag. The enclosure's URL is the track's URI, the pubDate is
	 * kept as written and the channel's title is the album.
	 *
	 * @return the track, or null when the item has no enclosure
	 */
	private static AudioItem readItem(XmlPullParser parser, MediaData channel) throws IOException, XmlPullParserException {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.album = channel.name;
		int depth = parser.getDepth();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
			if (event != XmlPullParser.START_TAG || parser.getDepth() != depth + 1) {
				continue;
			}
			String name = parser.getName();
			if ("enclosure".equals(name)) {
				builder.uri = XmlUtils.getAttribute(parser, "url");
			}
			else if ("title".equals(name)) {
				builder.title = XmlUtils.readText(parser);
			}
			else if ("description".equals(name)) {
				builder.description = XmlUtils.readText(parser);
			}
			else if ("pubDate".equals(name)) {
				builder.date = XmlUtils.readText(parser);
			}
			else if ("itunes:author".equals(name)) {
				builder.artist = XmlUtils.readText(parser);
			}
			else if ("itunes:duration".equals(name)) {
				builder.duration = parseDuration(XmlUtils.readText(parser));
			}
		}
		return "".equals(builder.uri) ? null : builder.build();
	}

	/**
	 * Turns "ss", "mm:ss" or "hh:mm:ss" into seconds; anything else gives 0, an unknown duration.
	 */
	private static int parseDuration(String text) {
		int seconds = 0;
		try {
			for (String part : text.trim().split(":")) {
				seconds = seconds * 60 + Integer.parseInt(part.trim());
			}
		}
		catch (NumberFormatException e) {
			return 0;
		}
		return seconds;
	}
}
