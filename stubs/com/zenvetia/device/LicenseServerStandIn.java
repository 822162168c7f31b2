/*
 * Stand-in for the licence servers the app asks, on 127.0.0.1 (a free port): the activation server
 * (the activation code in Settings, PPLicenseChecker) and the carrier's (Hami) check server
 * (HamiLicenseChecker). It has issued no serial number and knows no subscriber, so it always
 * refuses, in each server's answer format, and never answers a success: an activation request (as
 * the JNISDK_LITE stand-in encodes it) gets "ng:-11" (serial number not found), or "ng:-2" when it
 * names no serial number; a carrier check gets <result>fail</result> with the code 014, or 001 when
 * it carries no IMSI. Point the app at it with the system properties
 * zenvetia.license.url = getLicenseUrl() and zenvetia.hami.url = getHamiUrl().
 */
package com.zenvetia.device;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Base64;

import static com.zenvetia.device.CloudServerStandIn.readAll;
import static com.zenvetia.device.CloudServerStandIn.send;

public class LicenseServerStandIn extends LoopbackServer {
	private static final String LICENSE_PATH = "/Register/PPRManage.dll";
	private static final String HAMI_PATH = "/HamiPass/AuthCS";

	public LicenseServerStandIn() throws IOException {
	}

	void serve(HttpExchange aExchange) throws IOException {
		String path = aExchange.getRequestURI().getPath();
		if (path.equals(LICENSE_PATH))
			send(aExchange, 200, "text/plain; charset=utf-8", ("ng:" + (hasSerialNumber(readAll(aExchange.getRequestBody())) ? -11 : -2)).getBytes("UTF-8"));
		else if (path.equals(HAMI_PATH))
			send(aExchange, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><auth><result>fail</result><message>"
					+ (isEmpty(aExchange.getRequestHeaders().getFirst("IMSI")) ? "001" : "014") + "</message></auth>").getBytes("UTF-8"));
		else
			aExchange.sendResponseHeaders(404, -1);
		aExchange.close();
	}

	public String getLicenseUrl() {
		return getUrl() + LICENSE_PATH + "?v=100";
	}

	public String getHamiUrl() {
		return getUrl() + HAMI_PATH + "?";
	}

	/** The request's "snid:" line, once its Base64 is undone, names a serial number. */
	private static boolean hasSerialNumber(byte[] aBody) {
		try {
			for (String line : new String(Base64.getUrlDecoder().decode(aBody), "UTF-8").split("\n")) {
				if (line.startsWith("snid:") && line.length() > 5)
					return true;
			}
		} catch (IllegalArgumentException | IOException e) {
			// not a request this server reads
		}
		return false;
	}

	private static boolean isEmpty(String aValue) {
		return aValue == null || aValue.length() == 0;
	}
}
