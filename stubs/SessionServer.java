/*
 * Stand-in for the web site's server, which can't be had here. It does the real work of the two
 * requests that a session needs, on loopback only:
 *   GET /login starts a session: a new random session id (cookie JSESSIONID) and access token
 *   (cookie access_token), sent back as Set-Cookie with path / and remembered;
 *   GET /mobile-api/rest/api/v1/mobile/check/ answers 200 when the JSESSIONID cookie names a session
 *   that it started and the Authorization: Bearer token is that session's access token, 401 otherwise.
 * Run: java stubs/SessionServer.java [port]   (8080 by default, the port of host_name)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionServer {

	private static final SecureRandom random = new SecureRandom();

	// session id -> access token
	private static final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

		server.createContext("/login", exchange -> {
			String session = newToken();
			String accessToken = newToken();
			sessions.put(session, accessToken);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "access_token=" + accessToken + "; Path=/");
			reply(exchange, 200);
		});

		server.createContext("/mobile-api/rest/api/v1/mobile/check/", exchange -> {
			String session = cookieValue(exchange.getRequestHeaders().getFirst("Cookie"), "JSESSIONID");
			String accessToken = session == null ? null : sessions.get(session);
			boolean live = accessToken != null && ("Bearer " + accessToken).equals(exchange.getRequestHeaders().getFirst("Authorization"));
			reply(exchange, live ? 200 : 401);
		});

		server.start();
		System.out.println("SessionServer listening on port " + port);
	}

	private static String newToken() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

	private static String cookieValue(String header, String name) {
		if (header != null) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	private static void reply(HttpExchange exchange, int status) throws IOException {
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
