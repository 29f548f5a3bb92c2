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
		return parser.getEventType () == type && name.getLocalPart ().equals (parser.getName ())
				&& name.getNamespaceURI ().equals (parser.getNamespace ());
	}
}
