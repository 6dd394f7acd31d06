package com.ralnoro.portlet.remote.jsr168;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The web application (src/main/webapp at /Portal) in one embedded Jetty per test JVM, since the container's
 * portlet.xml registry is one per JVM; it is handed out once its portlets are registered. Clients sign in with HTTP Basic and keep their session cookie.
 */
public final class PortalServer {

	/** The portal page that hosts the portlets; its host and port are those of the Portal base URLs. */
	public static final String BACK_URL = "http://localhost:8080/Portal/page";

	/**
	 * Stays null until the server has started and the portlets are registered. It is only read and
	 * written inside the synchronized base().
	 */
	private static String _base;

	private PortalServer() {
	}

	public static synchronized String base() throws Exception {
		if (_base == null) {
			// Port 0 lets the OS pick a free port. The real port is read back from the connector
			// below.
			Server server = new Server(0);
			WebAppContext webapp = new WebAppContext("src/main/webapp", "/Portal");
			// Classes on the test classpath are loaded ahead of the webapp's own copies.
			webapp.setParentLoaderPriority(true);
			// Annotation scanning must run before JettyWebXmlConfiguration, so that annotated
			// servlets and filters are registered.
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			server.setHandler(webapp);
			server.start();
			// _base must be set before signIn. Client.send calls base(), which would otherwise
			// start a second server within the same thread's lock.
			_base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/Portal";
			// RegistrationServlet hands portlet.xml to the container in the background.
			Client client = signIn("admin", "admin");
			// Polls every 500 ms for up to 60 tries, about 30 s, until the dashboard renders its
			// iframe.
			for (int i = 0; !client.get(render("DashboardPortlet1")).contains("<iframe"); i++) {
				if (i == 60) {
					throw new IllegalStateException("the portlets were not registered");
				}
				Thread.sleep(500);
			}
		}
		return _base;
	}

	/** A signed-in client: /authenticate has built the platform session for the user. */
	public static Client signIn(String user, String password) throws Exception {
		Client client = new Client(user + ":" + password);
		if (!"OK".equals(client.get("/authenticate"))) {
			throw new IllegalStateException("sign-in failed");
		}
		return client;
	}

	/** The query that renders a portlet instance through JSR168ContainerServlet, back URL included. */
	public static String render(String entityKey) {
		// The entity key is not URL-encoded, so it must hold only characters that are valid in a
		// query string.
		return "/JSR168ContainerServlet?sas.jsr168.portlet.entity.key=" + entityKey + "&sas.backToUrl="
				+ URLEncoder.encode(BACK_URL, StandardCharsets.UTF_8);
	}

	/** The window id of the instance for the client, as the action URL of the instance's edit page carries it. */
	public static String windowId(Client client, String entityKey) throws Exception {
		String edit = client.get(render(entityKey) + "&sas.psc.pm=edit");
		Matcher m = Pattern.compile("sas\\.psc\\.windowid=(\\d+)").matcher(edit);
		if (!m.find()) {
			throw new IllegalStateException("no window id in " + edit);
		}
		return m.group(1);
	}

	public static final class Client {

		/**
		 * Each client has its own cookie store, so two clients never share a session.
		 */
		private final HttpClient _http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		private final String _authorization;

		public Client(String credentials) {
			_authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
		}

		/** With the request headers given as name, value, ... */
		public String get(String path, String... headers) throws Exception {
			return send(path, false, headers).body();
		}

		/** Without the Basic header, so that only the session signs the request in. */
		public HttpResponse<String> send(String path, boolean sessionOnly, String... headers) throws Exception {
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base() + path));
			if (!sessionOnly) {
				request.header("Authorization", _authorization);
			}
			if (headers.length > 0) {
				// Headers come as name, value pairs. An odd count makes
				// HttpRequest.Builder.headers throw IllegalArgumentException.
				request.headers(headers);
			}
			return _http.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}

		/** The session cookie, for another client (e.g. BlazeDS's AMFConnection) to call in this session. */
		public String cookie() {
			// Takes the first stored cookie. It throws IndexOutOfBoundsException if no response
			// has set one yet.
			return ((CookieManager) _http.cookieHandler().get()).getCookieStore().getCookies().get(0).toString();
		}
	}
}
