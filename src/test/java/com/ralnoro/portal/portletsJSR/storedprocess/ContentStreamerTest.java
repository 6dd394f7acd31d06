/*
 * Starts a throwaway HTTP server on a free local port and fetches from it twice through
 * ContentStreamer. The server records each request's Cookie and Accept-Language headers and
 * answers with HTML and a new cookie. The first fetch must send only the browser's cookie, and the
 * second must also send the cookie the server set, which shows that the streamer keeps cookies
 * between fetches.
 */
package com.ralnoro.portal.portletsJSR.storedprocess;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class ContentStreamerTest {

	@Test
	public void fetchesTheContentWithTheBrowsersCookiesAndKeepsTheCookiesItGets() throws Exception {
		final List<String> seen = new ArrayList<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Several Cookie header lines are joined with a comma, so each request can be checked
			// as one string.
			seen.add(String.join(", ", exchange.getRequestHeaders().get("Cookie")) + " | " + exchange.getRequestHeaders().getFirst("Accept-Language"));
			byte[] body = "<p>output</p>".getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.getResponseHeaders().add("Set-Cookie", "stp=2; Path=/");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/StoredProcess/do?_program=x";
			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setCookies(new Cookie("browser", "1"));
			// The Germany locale is what produces the de-de Accept-Language seen below.
			ContentStreamer streamer = new ContentStreamer(Locale.GERMANY);

			ContentStreamerOutput output = streamer.getContentStream(url, request);
			streamer.getContentStream(url, request);

			assertEquals("text/html", output.getContentType());
			assertEquals("<p>output</p>", output.getStreamOutput().toString("UTF-8"));
			// Cookies go out in the versioned form, with $Version=0 in front.
			assertEquals("$Version=0; browser=1 | de-de", seen.get(0));
			// The cookie the server set comes in its own header line, with its Path sent as $Path.
			assertEquals("$Version=0; browser=1, $Version=0; stp=2; $Path=/ | de-de", seen.get(1));
		} finally {
			server.stop(0);
		}
	}
}
