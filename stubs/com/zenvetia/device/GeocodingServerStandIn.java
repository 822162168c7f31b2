/*
 * Stand-in for the Google Maps and Baidu web geocoding services: a small local replacement on 127.0.0.1 (a free port)
 * that looks each address up with the device's own android.location.Geocoder it is given and answers in the JSON
 * each service sends. Point the apps at it with the system properties zenvetia.geocode.url = getUrl() +
 * "/maps/api/geocode/json" and zenvetia.baidu.geocoder.url = getUrl() + "/geocoder/v2/".
 */
package com.zenvetia.device;

import static com.zenvetia.device.CloudServerStandIn.parseQuery;
import static com.zenvetia.device.CloudServerStandIn.send;
import static com.zenvetia.device.CloudServerStandIn.sendJson;

import android.location.Address;
import android.location.Geocoder;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeocodingServerStandIn extends LoopbackServer {
	private final Geocoder mGeocoder;

	public GeocodingServerStandIn(Geocoder aGeocoder) throws IOException {
		mGeocoder = aGeocoder;
	}

	void serve(HttpExchange aExchange) throws Exception {
		String address = parseQuery(aExchange.getRequestURI().getRawQuery()).get("address");
		boolean baidu = aExchange.getRequestURI().getPath().startsWith("/geocoder/");
		List<Address> found = null;
		if (address != null) {
			try {
				found = geocode(address);
			} catch (IOException e) {
				// The service's own error answer follows.
			}
		}
		Address first = found != null && !found.isEmpty() ? found.get(0) : null;
		JSONObject location = first == null ? null
				: new JSONObject().put("lat", first.getLatitude()).put("lng", first.getLongitude());
		JSONObject answer;
		if (baidu) {
			// 0 found; 1 server error; 2 nothing found for these parameters.
			answer = new JSONObject().put("status", first != null ? 0 : found == null ? 1 : 2);
			if (first != null)
				answer.put("result", new JSONObject().put("location", location));
		} else {
			answer = new JSONObject().put("status", first != null ? "OK" : found == null ? "UNKNOWN_ERROR" : "ZERO_RESULTS")
					.put("results", first == null ? new JSONArray()
							: new JSONArray().put(new JSONObject().put("geometry", new JSONObject().put("location", location))));
		}
		sendJson(aExchange, 200, answer);
	}

	/** The geocoder's matches for the address (it answers through a listener); IOException when it fails. */
	private List<Address> geocode(String aAddress) throws IOException, InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		final Object[] answer = new Object[1];
		mGeocoder.getFromLocationName(aAddress, 1, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> aAddresses) {
				answer[0] = aAddresses;
				done.countDown();
			}

			@Override
			public void onError(String aMessage) {
				answer[0] = new IOException(aMessage);
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new IOException("the geocoder did not answer");
		if (answer[0] instanceof IOException)
			throw (IOException) answer[0];
		return (List<Address>) answer[0];
	}
}
