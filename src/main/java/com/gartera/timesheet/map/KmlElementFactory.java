/*
 * Builds KML documents while parsing: it rejects any input whose first element is not kml, and it
 * creates Placemark elements as PlacemarkElement so that KmlDocument can cast them.
 */
package com.gartera.timesheet.map;

import com.gartera.xml.Document;
import com.gartera.xml.DocumentFactory;
import com.gartera.xml.Element;

import javax.xml.namespace.QName;

public class KmlElementFactory extends DocumentFactory implements KmlNames
{
	/**
	 * Cleared after the first element, so the root check runs once per factory.
	 */
	private boolean expectRoot = true;

	public KmlElementFactory ()
	{
		super ();
		intern (href, atomAuthor, atomLink, address, coordinates, description, document, kml, latitude, longitude, lookAt, name, placemark, point, range, visibility, when,
			gxCoord, gxTrack);
	}

	@Override
	public Element newElement (QName qName)
	{
		if (expectRoot)
		{
			if (!kml.equals (qName))
				throw new IllegalArgumentException ("Unsupported document type");
			expectRoot = false;
		}
		return placemark.equals (qName) ? new PlacemarkElement (qName) : super.newElement (qName);
	}

	@Override
	public Document newDocument ()
	{
		return new KmlDocument ();
	}
}
