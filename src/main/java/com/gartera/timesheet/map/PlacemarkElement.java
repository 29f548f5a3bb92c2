/*
 * KML Placemark element that owns its map item and keeps the two in step: the static factories
 * build a Point placemark with name and description children, and moveTo and update rewrite both
 * the item and the child elements. Each change swaps in a fresh overlay item, so callers must
 * fetch getOverlayItem again afterwards.
 */
package com.gartera.timesheet.map;

import android.location.Address;
import android.text.TextUtils;

import com.google.android.maps.GeoPoint;
import com.gartera.xml.CdataNode;
import com.gartera.xml.ContainerNode;
import com.gartera.xml.Element;
import com.gartera.xml.TextNode;

import javax.xml.namespace.QName;

public class PlacemarkElement extends Element implements KmlNames
{
	private PlacemarkHolder overlayItem;

	public PlacemarkElement (QName qname)
	{
		super (qname);
	}

	/**
	 * Multi-line text is wrapped in CDATA, and single-line text goes in a plain text node.
	 */
	private static final ContainerNode toContent (String text)
	{
		return text.indexOf ('\n') != -1 ? new CdataNode (text) : new TextNode (text);
	}

	/**
	 * Replaces the text of the named child, creating the child when it is absent; empty or null
	 * text removes the child instead, so the returned child may already be detached.
	 */
	private Element setChildText (QName qname, String text)
	{
		Element child = childElement (qname);
		if (TextUtils.isEmpty (text))
		{
			removeChild (child);
		}
		else
		{
			if (child != null)
			{
				child.clearChildren ();
			}
			else
			{
				child = new Element (qname);
				appendChild (child);
			}

			child.appendChild (toContent (text));
		}
		return child;
	}

	/**
	 * The title is the address feature name, and the description is the address lines joined by
	 * newlines, which is stored as CDATA; the altitude is 0.
	 */
	public static PlacemarkElement fromAddress (Address address)
	{
		return create (new AltitudeGeoPoint (address), address.getFeatureName (), joinAddressLines (address, "\n"));
	}

	public static PlacemarkElement fromPoint (GeoPoint point, String title, String description)
	{
		return create (new AltitudeGeoPoint (point), title, description);
	}

	public static PlacemarkElement create (AltitudeGeoPoint point, String title, String description)
	{
		PlacemarkElement placemark = new PlacemarkElement (KmlNames.placemark);

		placemark.setOverlayItem (new PlacemarkOverlayItem (point, title, description));

		if (!TextUtils.isEmpty (title))
			placemark.appendChild (new Element (KmlNames.name).appendText (title));
		if (!TextUtils.isEmpty (description))
			placemark.appendChild (new Element (KmlNames.description).appendChild (toContent (description)));

		// Point

		placemark.appendChild (new Element (KmlNames.point).appendChild (new Element (coordinates).appendText (point.toString ())));

		return placemark;
	}

	private static String joinAddressLines (Address address, String delimiter)
	{
		// Joins the address lines into one string.
		int lastLine = address.getMaxAddressLineIndex ();
		if (lastLine != -1)
		{
			StringBuilder sb = new StringBuilder ();
			for (int line = 0; line <= lastLine; line++)
			{
				if (line > 0)
					sb.append (delimiter);
				sb.append (address.getAddressLine (line));
			}
			return sb.toString ();
		}
		return null;
	}

	/**
	 * Assumes a Point with a coordinates child. The altitude is dropped, so the coordinates lose
	 * their third value, and any altitudeMode is removed along with it.
	 */
	public PlacemarkElement moveTo (GeoPoint point)
	{
		PlacemarkOverlayItem placemark = (PlacemarkOverlayItem)overlayItem;
		AltitudeGeoPoint altPoint = new AltitudeGeoPoint (point);
		setOverlayItem (new PlacemarkOverlayItem (altPoint, placemark.getTitle (), placemark.getSnippet ()));
		Element pointElement = childElement (KmlNames.point);
		pointElement.childElement (coordinates).clearChildren ().appendText (altPoint.toString ());
		pointElement.removeChild (pointElement.childElement (altitudeMode));
		return this;
	}

	/**
	 * The point is kept but rebuilt through the GeoPoint constructor, so the new item's altitude
	 * is 0; the coordinates element is left untouched.
	 */
	public PlacemarkElement update (String title, String description)
	{
		PlacemarkOverlayItem placemark = (PlacemarkOverlayItem)overlayItem;
		setOverlayItem (new PlacemarkOverlayItem (new AltitudeGeoPoint (placemark.getPoint ()), title, description));
		setChildText (KmlNames.name, title);
		setChildText (KmlNames.description, description);
		return this;
	}

	/**
	 * Links both ways, so the holder learns its placemark here; a null item would throw.
	 */
	public void setOverlayItem (PlacemarkHolder item)
	{
		overlayItem = item;
		item.setPlacemark (this);
	}

	public PlacemarkHolder getOverlayItem ()
	{
		return overlayItem;
	}
}
