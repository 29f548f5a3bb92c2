/*
 * Reads a geocoding XML response from a stream and turns each result element into an Android
 * Address. parseAddresses walks the document with a pull parser: it handles the status element,
 * then each result's formatted address, address components and location, and skips every other
 * element. XML parser errors surface as IOException with the parser error as cause. The caller
 * releases the stream through close once parsing is done.
 */
package com.gartera.timesheet.map;

import android.location.Address;
import android.util.Xml;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.gartera.android.util.XmlParserUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GeocodeResponseParser implements Closeable {
  /**
   * Kept only so that close can release it; the pull parser reads from it directly.
   */
  private final InputStream input;
  private final Locale locale;
  private final XmlPullParser parser;

  public GeocodeResponseParser (final InputStream input, final Locale locale)
    throws IOException {
    this.input = input;
    this.locale = locale;

    try {
      this.parser = Xml.newPullParser();
      // A null encoding lets the parser detect the encoding from the stream.
      parser.setInput(input, null);
    }
    catch (final XmlPullParserException e) {
      throw (IOException) new IOException("Failed to set XML input").initCause(e);
    }
  }

  public List parseAddresses (final int maxResults)
    throws IOException {
    final List addresses = new ArrayList(1);
    try {
      parser.nextTag();
      // The root must be GeocodeResponse in no namespace; otherwise require throws and the error
      // is rethrown as an IOException.
      parser.require(XmlPullParser.START_TAG, "", "GeocodeResponse");
      while (XmlParserUtils.nextTagNotMatching(parser, XmlPullParser.END_TAG, "", "GeocodeResponse")) {
        if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "status")) {
          final String status = XmlParserUtils.readText(parser);
          // ZERO_RESULTS ends parsing with whatever was collected, which is an empty list if the
          // status came first. Any status other than OK aborts with an IOException.
          if ("ZERO_RESULTS".equals(status))
            break;
          if (!"OK".equals(status))
            throw new IOException("Illegal status: " + status);
          // Checks that reading the text left the parser on the closing tag. Every leaf element
          // below gets the same check.
          parser.require(XmlPullParser.END_TAG, "", "status");
        }
        else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "result")) {
          final Address address = new Address(locale);
          while (XmlParserUtils.nextTagNotMatching(parser, XmlPullParser.END_TAG, "", "result")) {
            if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "formatted_address")) {
              // Splits on each comma plus any whitespace after it. "Main St 5, 1000 Town, Country"
              // gives three address lines, indexed 0 to 2.
              final String[] lines = XmlParserUtils.readText(parser).split(",\\s*");
              for (int i = -1; ++i < lines.length;)
                address.setAddressLine(i, lines[i]);
              parser.require(XmlPullParser.END_TAG, "", "formatted_address");
            }
            else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "address_components")) {
              // These values persist across the component's children, so the latest long name,
              // short name and type are used together.
              String longName = null, shortName = null, type = null;
              while (XmlParserUtils.nextTagNotMatching(parser, XmlPullParser.END_TAG, "", "address_components")) {
                if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "long_name")) {
                  longName = XmlParserUtils.readText(parser);
                  parser.require(XmlPullParser.END_TAG, "", "long_name");
                }
                else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "short_name")) {
                  shortName = XmlParserUtils.readText(parser);
                  parser.require(XmlPullParser.END_TAG, "", "short_name");
                }
                else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "type")) {
                  type = XmlParserUtils.readText(parser);
                  parser.require(XmlPullParser.END_TAG, "", "type");
                }
                else {
                  XmlParserUtils.skipElement(parser);
                }

                // This mapping runs after every child, not once per component. It fires as soon as
                // a known type has been read, and again for each later child. A type with no
                // branch here leaves the address unchanged.
                if ("country".equals(type)) {
                  address.setCountryName(longName);
                  address.setCountryCode(shortName);
                }
                else if ("route".equals(type)) {
                  address.setThoroughfare(longName);
                }
                else if ("street_number".equals(type)) {
                  address.setSubThoroughfare(longName);
                }
                else if ("postal_code".equals(type)) {
                  address.setPostalCode(longName);
                }
                else if ("locality".equals(type)) {
                  address.setLocality(longName);
                }
                else if ("sublocality".equals(type)) {
                  address.setSubLocality(longName);
                }
                else if ("premise".equals(type)) {
                  address.setPremises(longName);
                }
                else if ("airport".equals(type)
                  || "natural_feature".equals(type)
                  || "park".equals(type)
                  || "point_of_interest".equals(type)) {
                  address.setFeatureName(longName);
                }
                else if ("administrative_area_level_1".equals(type)) {
                  address.setAdminArea(longName);
                }
                else if ("administrative_area_level_2".equals(type)) {
                  address.setSubAdminArea(longName);
                }
              }
            }
            else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "geometry")) {
              while (XmlParserUtils.nextTagNotMatching(parser, XmlPullParser.END_TAG, "", "geometry")) {
                if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "location")) {
                  while (XmlParserUtils.nextTagNotMatching(parser, XmlPullParser.END_TAG, "", "location")) {
                    if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "lat")) {
                      // Malformed text makes Double.parseDouble throw NumberFormatException, which
                      // is not turned into an IOException.
                      address.setLatitude(Double.parseDouble(XmlParserUtils.readText(parser)));
                      parser.require(XmlPullParser.END_TAG, "", "lat");
                    }
                    else if (XmlParserUtils.isEventAt(parser, XmlPullParser.START_TAG, "", "lng")) {
                      address.setLongitude(Double.parseDouble(XmlParserUtils.readText(parser)));
                      parser.require(XmlPullParser.END_TAG, "", "lng");
                    }
                    else {
                      XmlParserUtils.skipElement(parser);
                    }
                  }
                }
                else {
                  XmlParserUtils.skipElement(parser);
                }
              }
            }
            else {
              XmlParserUtils.skipElement(parser);
            }
          }
          addresses.add(address);
          // If maxResults is zero or less the size never matches, so every result is read.
          if (addresses.size() == maxResults) {
            break;
          }
        }
        else {
          XmlParserUtils.skipElement(parser);
        }
      }
    }
    catch (final XmlPullParserException e) {
      throw (IOException) new IOException("Parse error").initCause(e);
    }
    return addresses;
  }

  @Override
  public void close ()
    throws IOException {
    // Closes the stream that was given to the constructor.
    input.close();
  }
}
