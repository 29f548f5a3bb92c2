/*
 * Geocodes a place name with the platform Geocoder. When that reports the service as unavailable,
 * it fetches and parses an XML response from a web geocoding address instead. That address
 * template can be overridden in the default shared preferences under the key geocodeUrl.
 */
package com.gartera.timesheet.map;

import android.content.Context;
import android.location.Geocoder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class FallbackGeocoder {
  private static final String GEOCODE_URL = "http://maps.google.com/maps/api/geocode/xml?sensor=false&language=%s&address=%s";

  private final Geocoder geocoder;
  private final Locale locale;
  // the web geocoder's address, a setting (format: language, address)
  private final String geocodeUrl;

  public FallbackGeocoder (final Context context, final Locale locale) {
    this.geocoder = new Geocoder(context, locale);
    this.locale = locale;
    this.geocodeUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("geocodeUrl", GEOCODE_URL);
  }

  public List geocode (final String query, final int maxResults)
    throws IOException {
    List addresses;
    try {
      addresses = geocoder.getFromLocationName(query, maxResults);
    }
    catch (final IOException e) {
      // Only this exact message, ignoring case, switches to the fallback. Any other IOException is
      // rethrown unchanged.
      if ("Service not Available".equalsIgnoreCase(e.getMessage())) {
        Log.i("FallbackGeocoder", "Using fallback");
        // The locale's string form fills the first placeholder and the URI-encoded query fills the
        // second.
        final URL url = new URL(String.format(Locale.US, geocodeUrl, locale,
            Uri.encode(query)));
        final GeocodeResponseParser parser = new GeocodeResponseParser(url.openStream(),
            locale);
        try {
          addresses = parser.parseAddresses(maxResults);
        }
        finally {
          parser.close();
        }
      }
      else {
        throw e;
      }
    }
    return addresses;
  }
}
