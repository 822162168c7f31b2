/*
 * The part the server stand-ins share: an HTTP server on 127.0.0.1 (a free port) that hands each request to
 * serve, answering 500 with the exception's text when serving fails.
 */
package com.zenvetia.device;

import static com.zenvetia.device.CloudServerStandIn.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

abstract class LoopbackServer {
	private final HttpServer mServer;

	LoopbackServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange aExchange) throws IOException {
				try {
					serve(aExchange);
				} catch (Exception e) {
					send(aExchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		mServer.start();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	abstract void serve(HttpExchange aExchange) throws Exception;
}
