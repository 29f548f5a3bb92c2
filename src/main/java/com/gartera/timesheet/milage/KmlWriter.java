/*
 * Streams a KML document through an XmlPull serializer. Element names come from KmlNames as
 * QNames, which are split into namespace and local part for each call. Callers must keep the
 * nesting order: writeHeader, startFolder, writePlacemark, then any number of writeTime and
 * writeCoordinates pairs, then endTrack, endFolder and finishDocument. Every public method returns
 * this, so the calls chain.
 */
package com.gartera.timesheet.milage;

import android.util.Xml;

import com.gartera.timesheet.map.KmlNames;

import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.namespace.QName;

import org.xmlpull.v1.XmlSerializer;

public class KmlWriter implements KmlNames {
	/**
	 * A mutable scratch Date that writeTime reuses. Together with the SimpleDateFormat, this makes
	 * one instance unsuitable for concurrent use.
	 */
	private final Date timestamp = new Date();
	private final XmlSerializer serializer = Xml.newSerializer();
	private final DateFormat dateFormat;

	public KmlWriter (OutputStream out) throws IOException {
		serializer.setOutput(out, "utf-8");
		try {
			// Indented output is an optional serializer feature. If the serializer rejects it, the
			// exception is ignored and the output is written unindented.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		} catch(Exception ex) {
		}
		// Times are formatted in UTC with a literal Z suffix. For example, 0 millis becomes
		// 1970-01-01T00:00:00Z.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	private KmlWriter text (String value) throws IOException {
		serializer.text(value);
		return this;
	}

	private KmlWriter startTag (QName name) throws IOException {
		serializer.startTag(
				name.getNamespaceURI(),
				name.getLocalPart());
		return this;
	}

	private KmlWriter attribute (QName name, String value) throws IOException {
		serializer.attribute(
				name.getNamespaceURI(),
				name.getLocalPart(),
				value);
		return this;
	}

	private KmlWriter endTag (QName name) throws IOException {
		serializer.endTag(
				name.getNamespaceURI(),
				name.getLocalPart());
		return this;
	}

	public KmlWriter writeHeader () throws IOException {
		// The three prefixes are declared before the root kml tag is started, so that tag carries
		// their namespace declarations.
		serializer.setPrefix("", "http://www.opengis.net/kml/2.2");
		serializer.setPrefix("gx", "http://www.google.com/kml/ext/2.2");
		serializer.setPrefix("atom", "http://www.w3.org/2005/Atom");
		serializer.startDocument("utf-8", null);
		startTag(kml);
		return this;
	}

	public KmlWriter writeCoordinates (double latitude, double longitude) throws IOException {
		// Coordinates are written longitude first, separated by one space. For example, latitude
		// 48.1 and longitude 11.5 give "11.5 48.1".
		startTag(gxCoord)
			.text(longitude + " " + latitude)
			.endTag(gxCoord);
		return this;
	}

	public KmlWriter writeTime (long millis) throws IOException {
		timestamp.setTime(millis);
		startTag(when)
			.text(dateFormat.format(timestamp))
			.endTag(when);
		return this;
	}

	/**
	 * Leaves both the placemark and the track open for the time and coordinate entries; endTrack
	 * closes them. Name and description are written only when they are non-null.
	 */
	public KmlWriter writePlacemark (String title, String summary) throws IOException {
		startTag(placemark);
		if (null != title) {
			startTag(name)
				.text(title)
				.endTag(name);
		}
		if (null != summary) {
			startTag(description)
				.text(summary)
				.endTag(description);
		}
		startTag(gxTrack);
		return this;
	}

	public KmlWriter finishDocument () throws IOException {
		// Closes the root element and flushes buffered output to the stream. Closing the stream
		// itself is left to the caller.
		endTag(kml);
		serializer.endDocument();
		serializer.flush();
		return this;
	}

	public KmlWriter startFolder () throws IOException {
		startTag(document);
		startTag(name)
			.text("Timesheet")
			.endTag(name);
		startTag(atomLink)
			.attribute(href, "http://app.example/timesheet")
			.endTag(atomLink);
		return this;
	}

	public KmlWriter endFolder () throws IOException {
		endTag(document);
		return this;
	}

	public KmlWriter endTrack () throws IOException {
		endTag(gxTrack);
		endTag(placemark);
		return this;
	}
}
