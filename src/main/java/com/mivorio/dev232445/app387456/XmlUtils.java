package com.mivorio.dev232445.app387456;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Helper class to parse text inside xml parser.
 *
 */
public final class XmlUtils
{

	/***
	 * Returns text of current tag and advances to next tag
	 * @param parser
	 * @return the text of current tag
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static String readText(final XmlPullParser parser) throws IOException, XmlPullParserException
	{
	    // nextText leaves the parser on the end tag for simple text; the extra step covers any
	    // other position.
	    String result = parser.nextText();
	     if (parser.getEventType() != XmlPullParser.END_TAG)
	         parser.nextTag();
	     return result;
	}

	/***
	 * Returns the value of attribute specified by name, or empty if not found
	 * @param parser
	 * @param name
	 */
	public static String getAttribute(final XmlPullParser parser, final String name)
	{
	    String result = "";

	    // A null or empty name returns "" without looking at the attributes.
	    if ((name == null) || ("".equals(name))) {
	    	return result;
	    }

	    final int count =  parser.getAttributeCount();
    	
	    for (int i = 0; i < count; i++) {
            final String attrName = parser.getAttributeName(i);
	    	
            // Names match without regard to case; the first match wins.
            if (name.equalsIgnoreCase(attrName)) {
            	return parser.getAttributeValue(i);
            }
	    }
	    // A missing attribute gives "", never null.
	    return result;
	}
}
