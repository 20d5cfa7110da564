// Base of the stand-ins for the servers that ShabdaCosam asks and that can't be had here: a JDK
// HttpServer on 127.0.0.1 that hands each request's query parameters to answer() and sends back
// what it returns. Test code only, not part of the app.
package com.garsavel.scm.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StandInServer implements HttpHandler {
	
	/** Starts serving path on a free port of 127.0.0.1 and returns its URL. */
	public String start(String path) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}
	
	protected abstract String answer(Map<String, String> params);
	
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if(query != null){
			for(String pair : query.split("&")){
				String[] kv = pair.split("=", 2);
				params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
