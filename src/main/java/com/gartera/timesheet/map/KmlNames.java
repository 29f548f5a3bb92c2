/*
 * Qualified names for the KML elements and attributes that the parser, the document and the
 * placemark code look up and create.
 */
package com.gartera.timesheet.map;

import javax.xml.namespace.QName;

public interface KmlNames
{
	/**
	 * Has no namespace because href is read and written as an attribute of atom:link.
	 */
	public static final QName href = new QName ("href");
	/**
	 * Core KML elements share the KML 2.2 namespace, and XML names are case-sensitive, so
	 * Document, LookAt, Placemark and Point keep their capitals.
	 */
	public static final QName altitudeMode = new QName ("http://www.opengis.net/kml/2.2", "altitudeMode");
	/**
	 * The Atom author and link elements live in the Atom namespace, with atom as their preferred
	 * prefix.
	 */
	public static final QName atomAuthor = new QName ("http://www.w3.org/2005/Atom", "author", "atom");
	public static final QName atomLink = new QName ("http://www.w3.org/2005/Atom", "link", "atom");
	public static final QName address = new QName ("http://www.opengis.net/kml/2.2", "address");
	public static final QName coordinates = new QName ("http://www.opengis.net/kml/2.2", "coordinates");
	public static final QName description = new QName ("http://www.opengis.net/kml/2.2", "description");
	public static final QName document = new QName ("http://www.opengis.net/kml/2.2", "Document");
	public static final QName kml = new QName ("http://www.opengis.net/kml/2.2", "kml");
	public static final QName latitude = new QName ("http://www.opengis.net/kml/2.2", "latitude");
	public static final QName longitude = new QName ("http://www.opengis.net/kml/2.2", "longitude");
	public static final QName lookAt = new QName ("http://www.opengis.net/kml/2.2", "LookAt");
	public static final QName name = new QName ("http://www.opengis.net/kml/2.2", "name");
	public static final QName placemark = new QName ("http://www.opengis.net/kml/2.2", "Placemark");
	public static final QName point = new QName ("http://www.opengis.net/kml/2.2", "Point");
	public static final QName range = new QName ("http://www.opengis.net/kml/2.2", "range");
	public static final QName visibility = new QName ("http://www.opengis.net/kml/2.2", "visibility");
	public static final QName when = new QName ("http://www.opengis.net/kml/2.2", "when");
	/**
	 * Track and coord come from the KML extension namespace, with gx as their preferred prefix.
	 */
	public static final QName gxCoord = new QName ("http://www.google.com/kml/ext/2.2", "coord", "gx");
	public static final QName gxTrack = new QName ("http://www.google.com/kml/ext/2.2", "Track", "gx");
}
