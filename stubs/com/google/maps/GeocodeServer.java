// Stand-in for Google's geocoding web service (maps.google.com/maps/api/geocode/xml), which the app's
// FallbackGeocoder asks when the device's Geocoder has no backend: an HTTP server on 127.0.0.1 that looks
// the address up in the places it is given and answers in the service's XML (status, then each result's
// formatted_address and geometry/location). A place matches when it holds every word of the address.
// The app reaches it through its setting "geocodeUrl" (see FallbackGeocoder).
package com.google.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class GeocodeServer {
	private final Map<String, double[]> places;
	private final HttpServer server;

	/** places: formatted address to latitude and longitude. */
	public GeocodeServer(Map<String, double[]> places) throws IOException {
		this.places = places;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/geocode/xml", this::answer);
		server.start();
	}

	/** The URL format the app's setting takes: language, then address. */
	public String getUrlFormat() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/xml?sensor=false&language=%s&address=%s";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String address = "";
		// Only address is read: language is ignored, though the real service localizes its results
		// by it.
		for (String pair : exchange.getRequestURI().getRawQuery().split("&"))
			if (pair.startsWith("address="))
				address = URLDecoder.decode(pair.substring(8), "UTF-8").toLowerCase(Locale.ROOT);
		StringBuilder results = new StringBuilder();
		for (Map.Entry<String, double[]> place : places.entrySet()) {
			// A missing or blank address gives ZERO_RESULTS here; the real service answers
			// INVALID_REQUEST.
			boolean matches = !address.trim().isEmpty();
			for (String word : address.split("[\\s,]+"))
				matches &= place.getKey().toLowerCase(Locale.ROOT).contains(word);
			if (matches)
				results.append("<result><formatted_address>").append(place.getKey().replace("&", "&amp;").replace("<", "&lt;"))
						.append("</formatted_address><geometry><location><lat>").append(place.getValue()[0])
						.append("</lat><lng>").append(place.getValue()[1]).append("</lng></location></geometry></result>");
		}
		byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><GeocodeResponse><status>"
				+ (results.length() > 0 ? "OK" : "ZERO_RESULTS") + "</status>" + results + "</GeocodeResponse>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
