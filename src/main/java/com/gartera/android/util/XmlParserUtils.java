package com.gartera.android.util;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils
{
	private XmlParserUtils ()
	{
	}

	// Throws unless the parser is at an event of the type for the element name.
	public static void requireElement (XmlPullParser parser, int type, QName name) throws XmlPullParserException, IOException
	{
		parser.require (type, name.getNamespaceURI (), name.getLocalPart ());
	}

	public static boolean matchesEvent (XmlPullParser parser, int type, QName name) throws XmlPullParserException
	{
		return isEventAt (parser, type, name.getNamespaceURI (), name.getLocalPart ());
	}

	public static boolean isEventAt (XmlPullParser parser, int type, String namespace, String name) throws XmlPullParserException
	{
		// The event type is checked first; name and namespace must then match exactly.
		return parser.getEventType () == type && name.equals (parser.getName ()) && namespace.equals (parser.getNamespace ());
	}

	// Moves to the next start or end tag; false once that is the event given.
	public static boolean nextTagNotMatching (XmlPullParser parser, int type, String namespace, String name)
			throws XmlPullParserException, IOException
	{
		// nextTag skips whitespace and throws on any other text between tags.
		parser.nextTag ();
		return !isEventAt (parser, type, namespace, name);
	}

	// The text of the element whose start tag the parser is at; the parser is then at its end tag.
	public static String readText (XmlPullParser parser) throws XmlPullParserException, IOException
	{
		return parser.nextText ();
	}

	// Moves from the start tag of an element to its end tag.
	public static void skipElement (XmlPullParser parser) throws XmlPullParserException, IOException
	{
		// Must start on a start tag; nested elements are passed over by depth.
		parser.require (XmlPullParser.START_TAG, null, null);
		// Depth counts open tags; at 0 the parser is on this element's end tag.
		for (int depth = 1; depth != 0;)
		{
			switch (parser.next ())
			{
			case XmlPullParser.START_TAG:
				++depth;
				break;
			case XmlPullParser.END_TAG:
				--depth;
				break;
			case XmlPullParser.END_DOCUMENT:
				// The document ending inside the element throws, so the loop can't run forever.
				throw new XmlPullParserException ("Unexpected end of document", parser, null);
			}
		}
	}
}
