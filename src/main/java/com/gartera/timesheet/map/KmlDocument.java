/*
 * Parsed KML document that walks its element tree to collect placemarks and tracks as map data,
 * measures their bounding box, and reads or writes the map viewpoint in a LookAt element. measure
 * fills the placemark, track, center and span values, so those getters return nothing useful
 * before it runs. New placemarks and a missing LookAt go into a Document marked by an atom link,
 * which ensureTimesheet finds or creates once and then caches.
 */
package com.gartera.timesheet.map;

import android.graphics.Rect;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.gartera.xml.Attribute;
import com.gartera.xml.Container;
import com.gartera.xml.Document;
import com.gartera.xml.Element;
import com.gartera.xml.NodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class KmlDocument extends Document implements KmlNames
{
	/**
	 * Point coordinates are separated by commas, while gx:coord values are separated by
	 * whitespace.
	 */
	private static Pattern commaPattern = Pattern.compile (",\\s*");
	private static Pattern whitespacePattern = Pattern.compile ("\\s+");

	private int latitudeSpan;
	private int longitudeSpan;
	private GeoPoint center;
	private List<OverlayItem> placemarks = new ArrayList<OverlayItem> ();
	private List<ColoredTrack> tracks = new ArrayList<ColoredTrack> ();
	private Element timesheetElement;

	/**
	 * Grows the box to include the point, with longitude as x and latitude as y, so top holds the
	 * smallest latitude.
	 */
	private static void expandRect (Rect rect, GeoPoint point)
	{
		int x = point.getLongitudeE6 ();
		int y = point.getLatitudeE6 ();

		if (x < rect.left)
			rect.left = x;
		if (x > rect.right)
			rect.right = x;

		if (y < rect.top)
			rect.top = y;
		if (y > rect.bottom)
			rect.bottom = y;
	}

	private void parseChildren (Container parent, Rect rect)
	{
		// Recurses into every element that is not a Placemark, so placemarks nested in any
		// container are found at any depth; a Placemark's own children are not searched further.
		for (Element placemark = (Element)parent.childOfType (NodeType.ELEMENT); placemark != null; placemark = (Element)placemark
			.nextOfType (NodeType.ELEMENT))
		{
			if (placemark.matches (KmlNames.placemark))
			{
				// Only the text 0 hides the placemark; any other value keeps it.
				if ("0".contentEquals (placemark.childText (visibility)))
				{
					// Don't proceed further with invisible placemarks.
					continue;
				}

				// A Placemark may carry both a Point and a gx:Track, and each one found is parsed;
				// the casts rely on KmlElementFactory creating Placemark elements as
				// PlacemarkElement.
				Element point = placemark.childElement (KmlNames.point);
				if (point != null)
					parsePlacemark ((PlacemarkElement)placemark, point, rect);
				Element gxTrackElement = placemark.childElement (gxTrack);
				if (gxTrackElement != null)
					parseTrack ((PlacemarkElement)placemark, gxTrackElement, rect);
			}
			else
			{
				parseChildren (placemark, rect);
			}
		}
	}

	private void parsePlacemark (PlacemarkElement placemark, Element point, Rect rect)
	{
		// Coordinates are longitude, latitude and an optional altitude, so x is longitude; a
		// missing altitude becomes 0.
		String[] coord = commaPattern.split (point.childText (coordinates));
		double x = Double.parseDouble (coord[0]);
		double y = Double.parseDouble (coord[1]);
		double z = coord.length < 3 ? 0d : Double.parseDouble (coord[2]);
		AltitudeGeoPoint geoPoint = new AltitudeGeoPoint (y, x, z);

		expandRect (rect, geoPoint);

		PlacemarkOverlayItem overlayItem = new PlacemarkOverlayItem (geoPoint, placemark.childText (name).toString (), placemark.childText (description)
			.toString ());
		placemark.setOverlayItem (overlayItem);
		placemarks.add (overlayItem);
	}

	private void parseTrack (PlacemarkElement placemark, Element track, Rect rect)
	{
		ColoredTrack coloredTrack = new ColoredTrack ();

		// Each gx:coord sibling adds one point in document order; the third value, altitude, is
		// ignored.
		for (Element coord = track.childElement (gxCoord); coord != null; coord = coord.nextElement (gxCoord))
		{
			String[] point = whitespacePattern.split (coord.text ());
			double longitude = Double.parseDouble (point[0]);
			double latitude = Double.parseDouble (point[1]);
			GeoPoint geoPoint = new GeoPoint ((int)(latitude * 1E6), (int)(longitude * 1E6));

			expandRect (rect, geoPoint);

			coloredTrack.getPoints ().add (geoPoint);
		}

		placemark.setOverlayItem (coloredTrack);
		tracks.add (coloredTrack);
	}

	/**
	 * Centers and zooms the map from the first Document that has a LookAt, skipping the center or
	 * the zoom when its text is empty; returns false when no Document has a LookAt.
	 */
	public boolean restoreView (ExtendedMapView mapView)
	{
		Element root = rootElement ();
		if (root != null)
		{
			for (Element document = root.childElement (KmlNames.document); document != null; document = document.nextElement (KmlNames.document))
			{
				Element lookAt = document.childElement (KmlNames.lookAt);
				if (lookAt != null)
				{
					CharSequence lat = lookAt.childText (latitude);
					CharSequence lng = lookAt.childText (longitude);
					if (lat.length () != 0 && lng.length () != 0)
					{
						GeoPoint point = new GeoPoint ((int)(Double.parseDouble (lat.toString ()) * 1E6), (int)(Double.parseDouble (lng.toString ()) * 1E6));
						mapView.getController ().setCenter (point);
					}

					CharSequence rng = lookAt.childText (range);
					if (rng.length () != 0)
						mapView.setZoomRange (Double.parseDouble (rng.toString ()));

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes the current center and zoom range into the first LookAt found, replacing its
	 * children, or else into a new LookAt in the timesheet Document.
	 */
	public void saveView (ExtendedMapView mapView)
	{
		Element lookAt = null;
		if (rootElement () != null)
		{
			for (Element document = rootElement ().childElement (KmlNames.document); document != null; document = document.nextElement (KmlNames.document))
			{
				lookAt = document.childElement (KmlNames.lookAt);
				if (lookAt != null)
					break;
			}
		}

		if (lookAt != null)
		{
			lookAt.clearChildren ();
		}
		else
		{
			Element timesheet = ensureTimesheet ();
			lookAt = new Element (KmlNames.lookAt);
			timesheet.appendChild (lookAt);
		}

		GeoPoint geoPoint = mapView.getMapCenter ();
		lookAt.appendChild (new Element (latitude).appendText (Double.toString (geoPoint.getLatitudeE6 () / 1E6)))
				.appendChild (new Element (longitude).appendText (Double.toString (geoPoint.getLongitudeE6 () / 1E6)))
				.appendChild (new Element (range).appendText (Double.toString (mapView.getZoomRange ())));
	}

	public List<OverlayItem> getPlacemarks ()
	{
		return placemarks;
	}

	public List<ColoredTrack> getTracks ()
	{
		return tracks;
	}

	public GeoPoint getCenter ()
	{
		return center;
	}

	public int getLatitudeSpan ()
	{
		return latitudeSpan;
	}

	public int getLongitudeSpan ()
	{
		return longitudeSpan;
	}

	/**
	 * Runs parseChildren with an inverted box so the first point sets every edge, then derives
	 * spans and center in millionths of a degree: points at lat 10 and 20 and lon 30 and 50 give
	 * latitudeSpan 10000000, longitudeSpan 20000000 and center (15000000, 40000000). Repeated
	 * calls append the same items to the lists again.
	 */
	public KmlDocument measure ()
	{
		Element root = rootElement ();
		if (root != null)
		{
			Rect rect = new Rect (Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
			parseChildren (root, rect);
			latitudeSpan = Math.abs (rect.height ());
			longitudeSpan = Math.abs (rect.width ());
			center = new GeoPoint (rect.centerY (), rect.centerX ());
		}
		return this;
	}

	/**
	 * Finds the Document whose first atom:link child carries the timesheet href, creates the kml
	 * root or a named Document with that link when it is missing, and caches the result for later
	 * calls.
	 */
	public Element ensureTimesheet ()
	{
		if (timesheetElement == null)
		{
			Element kmlRoot = rootElement ();
			if (kmlRoot != null)
			{
				for (Element document = kmlRoot.childElement (KmlNames.document); document != null; document = document.nextElement (KmlNames.document))
				{
					Element link = document.childElement (atomLink);
					if (link != null && "http://app.example/timesheet".contentEquals (link.attributeValueOrNull (KmlNames.href)))
					{
						timesheetElement = document;
						break;
					}
				}
			}
			else
			{
				kmlRoot = new Element (kml);
				appendChild (kmlRoot);
			}

			if (timesheetElement == null)
			{
				timesheetElement = new Element (document).appendChild (new Element (name).appendText ("Timesheet")).appendChild (
					new Element (atomLink).addAttribute (new Attribute (href, "http://app.example/timesheet")));
				kmlRoot.appendChild (timesheetElement);
			}
		}

		return timesheetElement;
	}
}
