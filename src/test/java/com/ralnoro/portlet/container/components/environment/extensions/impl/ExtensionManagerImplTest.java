/*
 * Builds the container and its client inside one mock servlet context and checks, by name, each
 * extension a portlet can get from the portal context. startContainer loads the render state
 * machine, registers three portlets from inline descriptors, builds the invoker, and starts one
 * PortletWrapperServlet per portlet, which the context hands out as include dispatchers. Each test
 * sets the static action and render jobs that ProbePortlet runs, makes windows on pages in the
 * in-memory store, and drives page requests through a Client. A Client returns, in order, what
 * each window rendered.
 */
package com.ralnoro.portlet.container.components.environment.extensions.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.authentication.TestingAuthenticationToken;

import com.ralnoro.portal.data.model.PortalPage;
import com.ralnoro.portal.data.model.PortletConfiguration;
import com.ralnoro.portal.data.model.PortletInstance;
import com.ralnoro.portal.data.model.PortletList;
import com.ralnoro.portal.data.model.PortletRenderState;
import com.ralnoro.portal.persistence.InMemoryPersistenceManager;
import com.ralnoro.portal.persistence.SessionHandle;
import com.ralnoro.portlet.container.client.PortletWrapperServlet;
import com.ralnoro.portlet.container.client.messaging.PortletMessageListener;
import com.ralnoro.portlet.container.common.impl.RenderStateMachineImpl;
import com.ralnoro.portlet.container.components.caches.impl.EhCacheContentCache;
import com.ralnoro.portlet.container.components.invocation.InvocationResult;
import com.ralnoro.portlet.container.components.invocation.impl.PortletInteractionFactoryImpl;
import com.ralnoro.portlet.container.components.invocation.impl.PortletWindowFactoryImpl;
import com.ralnoro.portlet.container.components.invocation.impl.SingleThreadedInvokerImpl;
import com.ralnoro.portlet.container.components.persistence.impl.PortletPersistenceHelperImpl;
import com.ralnoro.portlet.container.components.preferences.impl.PortletPreferencesManagerImpl;
import com.ralnoro.portlet.container.components.registration.impl.PortletRegistryImpl;
import com.ralnoro.portlet.container.components.registration.impl.RegistrationFactoryImpl;
import com.ralnoro.portlet.container.oxm.handler.PortletXmlHandler;
import com.ralnoro.portlet.container.runtime.extensions.ConfigurationRepository;
import com.ralnoro.portlet.container.runtime.extensions.CustomPortalContext;
import com.ralnoro.portlet.container.runtime.extensions.EnvironmentInspector;
import com.ralnoro.portlet.container.runtime.extensions.MessageBus;
import com.ralnoro.portlet.container.runtime.extensions.ResponseCache;
import com.ralnoro.portlet.container.runtime.extensions.adapter.AdapterPortletInfo;
import com.ralnoro.portlet.container.runtime.extensions.adapter.ClientState;
import com.ralnoro.portlet.container.runtime.extensions.adapter.LegacyAdapter;
import com.ralnoro.services.user.LocalUserContext;
import com.ralnoro.webapp.components.Logger;
import com.ralnoro.webapp.components.configuration.ApplicationConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Each extension, asked for by name through the portal context by a portlet that the container runs: the Portal
 * web application's container (registry, window factory, invoker) and its client (PortletWrapperServlet, which
 * the container includes) over spring-test mocks. The tests set what the portlets do in an action and a render.
 */
public class ExtensionManagerImplTest {

	/**
	 * Three portlets, each of class ProbePortlet, supporting only text/html in view mode; served
	 * as /WEB-INF/portlet.xml.
	 */
	private static final String PORTLET_XML = "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_2_0.xsd\" version=\"2.0\">"
			+ portlet("Probe") + portlet("News") + portlet("Weather") + "</portlet-app>";

	/**
	 * Names MessageKeeper as the message listener of each of the three portlets; served as
	 * /WEB-INF/sas-portlet.xml.
	 */
	private static final String SAS_PORTLET_XML = "<!DOCTYPE sas-portlet-app PUBLIC \"-//Ralnoro//DTD SAS Portlet Application 1.0//EN\""
			+ " \"sas-portlet.dtd\"><sas-portlet-app>" + listener("Probe") + listener("News") + listener("Weather") + "</sas-portlet-app>";

	/** What the portlets do: in processAction (the result is dropped) and in render (the result is written out). */
	interface Job {
		Object run(PortletRequest request, PortletResponse response) throws Exception;
	}

	/**
	 * The wrappers build ProbePortlet from its class name, so the test reaches it only through
	 * static fields. volatile makes a job set by the test visible to whichever thread runs the
	 * portlet.
	 */
	static volatile Job action, render;

	private static InMemoryPersistenceManager store;
	private static PortletPersistenceHelperImpl persistenceHelper;
	private static SingleThreadedInvokerImpl invoker;
	private static MockServletContext portal;
	/**
	 * Keyed by the dispatcher path, "/" + name + "_Wrapper"; filled in startContainer before any
	 * request.
	 */
	private static final Map<String, PortletWrapperServlet> wrappers = new HashMap<String, PortletWrapperServlet>();
	/**
	 * The admin identity and store session used to create and fetch the test data.
	 */
	private static LocalUserContext owner;
	private static SessionHandle handle;
	private static Client admin, user;

	@BeforeClass
	public static void startContainer() throws Exception {
		// Container and portlet application are one web application, as in the Portal webapp.
		portal = new MockServletContext("src/main/webapp", new FileSystemResourceLoader()) {
			@Override
			public InputStream getResourceAsStream(String path) {
				String text = path.equals("/WEB-INF/portlet.xml") ? PORTLET_XML
						: path.equals("/WEB-INF/sas-portlet.xml") ? SAS_PORTLET_XML : null;
				return text == null ? super.getResourceAsStream(path) : new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public RequestDispatcher getRequestDispatcher(String path) {
				final PortletWrapperServlet wrapper = wrappers.get(path);
				// For a wrapper path, an include calls the wrapper's service directly and forward
				// is unsupported; other paths fall back to the mock's own dispatcher.
				return wrapper == null ? super.getRequestDispatcher(path) : new RequestDispatcher() {
					public void forward(ServletRequest request, ServletResponse response) {
						throw new UnsupportedOperationException();
					}

					public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
						wrapper.service(request, response);
					}
				};
			}
		};
		portal.setContextPath("/Portal");
		portal.setServletContextName("Portal");
		// Both setters must come before init, which reads the file.
		RenderStateMachineImpl renderStateMachine = new RenderStateMachineImpl();
		renderStateMachine.setServletContext(portal);
		renderStateMachine.setConfigFile("/WEB-INF/render-state-machine.xml");
		renderStateMachine.init();

		Logger logger = new Logger();
		// The container's own identity, in SASAdministrators, is used by the preferences and
		// persistence helpers.
		LocalUserContext container = new LocalUserContext("portalContainer", Collections.singletonList("SASAdministrators"));
		store = new InMemoryPersistenceManager();
		PortletPreferencesManagerImpl preferences = new PortletPreferencesManagerImpl(container, store, logger);
		persistenceHelper = new PortletPersistenceHelperImpl(container, store, preferences, logger);
		EhCacheContentCache cache = new EhCacheContentCache(logger);
		PortletRegistryImpl registry = new PortletRegistryImpl(new RegistrationFactoryImpl(persistenceHelper,
				renderStateMachine, new ExtensionManagerImpl(logger, store, cache), logger), persistenceHelper, logger);
		registry.setServletContext(portal);
		// Registered under the application name "Portal", which window() later passes to
		// findPortlet.
		registry.register("Portal", new PortletXmlHandler().getPortletAppType(PORTLET_XML), Locale.ENGLISH);
		invoker = new SingleThreadedInvokerImpl(persistenceHelper, store, new PortletWindowFactoryImpl(registry,
				persistenceHelper, renderStateMachine, preferences, logger), new PortletInteractionFactoryImpl(store, logger),
				registry, cache, logger);

		for (String name : new String[] {"Probe", "News", "Weather"}) {
			MockServletConfig config = new MockServletConfig(portal, name + "_Wrapper");
			// Every wrapper runs ProbePortlet; javax.portlet.name tells the three apart.
			config.addInitParameter("javax.portlet.impl", ProbePortlet.class.getName());
			config.addInitParameter("javax.portlet.name", name);
			PortletWrapperServlet wrapper = new PortletWrapperServlet();
			wrapper.init(config);
			wrappers.put("/" + name + "_Wrapper", wrapper);
		}
		// The wrappers set up the session factory and then, still holding their lock, the message dispatcher in the
		// background.
		for (int i = 0; i < 200 && portal.getAttribute("javax.portlet.session.factory") == null; i++) {
			Thread.sleep(50);
		}
		// GLOBAL_LOCK is private, so it is read by reflection; the empty synchronized block waits
		// until the wrappers release it.
		Field lock = PortletWrapperServlet.class.getDeclaredField("GLOBAL_LOCK");
		lock.setAccessible(true);
		synchronized (lock.get(null)) {
			// the dispatcher is registered with the broker
		}

		owner = new LocalUserContext("admin", Collections.singletonList("SASAdministrators"));
		handle = store.startSession(owner);
		// admin is in SASAdministrators and user in PortalUsers; the edit-rights and session
		// checks below depend on this.
		admin = new Client("admin", "SASAdministrators");
		user = new Client("user", "PortalUsers");
	}

	@Test
	public void environmentInspectorGivesTheWindowsIdentifiersAndWhetherTheUserMayEditIt() throws Exception {
		// The data file's Home page may be edited by SASAdministrators; a new page by nobody.
		PortletRenderState onHome = window("Probe", home()), elsewhere = window("News", newPage());
		// The four answers are joined with "|"; identifiers() builds the first three from the
		// store, so each expected line is identifiers(window) plus "|" and the editable flag.
		render = (request, response) -> {
			EnvironmentInspector inspector = extension(request, EnvironmentInspector.EXTENSION_NAME);
			return inspector.getWindowIdentifier(request) + "|" + inspector.getInstanceIdentifier(request) + "|"
					+ inspector.getPageIdentifier(request) + "|" + inspector.isPortletEditable(request);
		};

		// Admin may edit the Home window but not the one on the new page.
		assertEquals(Arrays.asList(identifiers(onHome) + "|true", identifiers(elsewhere) + "|false"),
				admin.render(onHome, elsewhere));
		// The same Home window is not editable for user.
		assertEquals(Arrays.asList(identifiers(onHome) + "|false"), user.render(onHome));
	}

	@Test
	public void responseCacheGivesAStoredValueBackUntilItExpires() throws Exception {
		PortletList page = newPage();
		PortletRenderState probe = window("Probe", page), news = window("News", page);
		render = (request, response) -> {
			ResponseCache cache = extension(request, ResponseCache.EXTENSION_NAME);
			// The arguments are key, value, scope and seconds: "chart" in scope 0 lives 2 seconds,
			// and "quotes" in scope 1 lives 60.
			cache.store(request, "chart", "chart", 0, 2);
			cache.store(request, "quotes", "quotes", 1, 60);
			try {
				// The container's own request attribute name must be refused with
				// IllegalArgumentException; only then does the job return "stored".
				cache.store(request, "javax.portlet.response", "markup", 0, 60);
				return "stored the container's key";
			} catch (IllegalArgumentException refused) {
				return "stored";
			}
		};
		assertEquals(Arrays.asList("stored"), admin.render(probe));

		// Scope 0 belongs to the window, any other scope to the portlet session.
		render = (request, response) -> {
			ResponseCache cache = extension(request, ResponseCache.EXTENSION_NAME);
			return cache.fetch(request, "chart", 0) + "|" + cache.fetch(request, "quotes", 1);
		};
		// News shares the session with probe, so it sees the session-scope "quotes" but not
		// probe's window-scope "chart".
		assertEquals(Arrays.asList("chart|quotes", "null|quotes"), admin.render(probe, news));
		// user has a separate HTTP session, so both values are missing.
		assertEquals(Arrays.asList("null|null"), user.render(probe));
		// 2.1 seconds outlasts chart's 2 seconds but not quotes' 60.
		Thread.sleep(2100);
		assertEquals(Arrays.asList("null|quotes"), admin.render(probe));
	}

	@Test
	public void configurationSetInAnActionIsSavedAndReadInTheNextRender() throws Exception {
		// On the Home page, whose instances admin may change.
		PortletRenderState probe = window("Probe", home());
		action = (request, response) -> {
			ConfigurationRepository repository = extension(request, ConfigurationRepository.EXTENSION_NAME);
			repository.setValue(request, "color", "blue");
			repository.setValues(request, "sizes", new String[] {"S", "M"});
			repository.setPortletTitle(request, "Blue things");
			return null;
		};
		render = (request, response) -> {
			ConfigurationRepository repository = extension(request, ConfigurationRepository.EXTENSION_NAME);
			return repository.getValue(request, "color", "none") + "|" + Arrays.toString(repository.getValues(request, "sizes"))
					+ "|" + repository.getPortletTitle(request, "Untitled");
		};

		// Before any action the defaults come back: "none", null for sizes, shown as "null", and
		// "Untitled".
		assertEquals(Arrays.asList("none|null|Untitled"), admin.render(probe));
		PortletConfiguration configuration = probe.getPortletInstance().getPortletConfig();
		// No configuration row exists in the store yet.
		assertNull(store.fetchById(owner, handle, PortletConfiguration.class.getName(), configuration.getId(), false));
		// The action job runs on probe, then probe renders and reads back what it set.
		assertEquals(Arrays.asList("blue|[S, M]|Blue things"), admin.action(probe, probe));
		// The saved row is the very object the instance holds, and the save clears its dirty flag.
		assertSame(configuration, store.fetchById(owner, handle, PortletConfiguration.class.getName(), configuration.getId(), false));
		assertFalse(configuration.isDirty());
	}

	@Test
	public void messageReachesTheListenerOfItsTargetsOnly() throws Exception {
		PortletList first = newPage(), second = newPage();
		PortletRenderState probe = window("Probe", first), news = window("News", first), weather = window("Weather", second);
		// MessageKeeper, the listener sas-portlet.xml names, keeps the message in the target's portlet session.
		render = (request, response) -> request.getPortletSession().getAttribute("message");

		action = (request, response) -> {
			((MessageBus) extension(request, MessageBus.EXTENSION_NAME)).sendSyncMessageToPortlet(request, "News", "to News");
			return null;
		};
		// After probe's action, probe, news and weather render in that order; only the News window
		// got the message.
		assertEquals(Arrays.asList("null", "to News", "null"), admin.action(probe, probe, news, weather));
		action = (request, response) -> {
			// A page is named by its id, as the environment inspector gives it.
			((MessageBus) extension(request, MessageBus.EXTENSION_NAME)).sendSyncMessageToPage(request,
					"" + second.getPage().getId(), "to the second page");
			return null;
		};
		// News keeps its earlier message in its session; only weather, the one window on the
		// second page, gets the page message.
		assertEquals(Arrays.asList("null", "to News", "to the second page"), admin.action(probe, probe, news, weather));
		action = (request, response) -> {
			((MessageBus) extension(request, MessageBus.EXTENSION_NAME)).sendSyncMessageToAll(request, "to all");
			return null;
		};
		// The broadcast overwrites every window's message.
		assertEquals(Arrays.asList("to all", "to all", "to all"), admin.action(probe, probe, news, weather));
		// user's session holds none of admin's messages.
		assertEquals(Arrays.asList("null"), user.render(news));
	}

	@Test
	public void messageReachesAPortletOfThePageThatTheRequestDoesNotShow() throws Exception {
		// As JSR168ContainerServlet does, each request shows one window: the sender's action, then the receiver.
		PortletList page = newPage();
		PortletRenderState probe = window("Probe", page), news = window("News", page);
		render = (request, response) -> request.getPortletSession().getAttribute("message") + "|"
				+ request.getPortletSession().getAttribute("sent");
		action = (request, response) -> {
			// The sender holds its session across the send and writes to it afterwards.
			PortletSession session = request.getPortletSession();
			((MessageBus) extension(request, MessageBus.EXTENSION_NAME)).sendSyncMessageToPortlet(request, "News", "to News");
			session.setAttribute("sent", "yes");
			return null;
		};
		// Probe renders no message and the "sent" it wrote after sending, so the session held
		// across the send still works.
		assertEquals(Arrays.asList("null|yes"), admin.action(probe, probe));
		// News is shown in a later request of its own, without the sender, and finds the message.
		assertEquals(Arrays.asList("to News|null"), admin.render(news));
	}

	@Test
	public void legacyAdapterListsTheServedPortletsAndRewritesTheirContentToTheProxyUrl() throws Exception {
		// The legacy portal is another host; its pages are served here at the adapter's base URL from the data file.
		final String base = (String) new ApplicationConfiguration().getValueFromMap("adapter", "baseUrl");
		URL url = new URL(base);
		// Synchronized because the server's handler runs on a thread other than the test's.
		final List<String> pageQueries = Collections.synchronizedList(new ArrayList<String>());
		HttpServer legacy = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		// The portlet list names two portlets, both on page PG.Home.
		legacy.createContext(url.getPath() + "adapter/getPortletList.do", exchange -> reply(exchange, "<adapter><PortletList>"
				+ "<portlet><name>News</name><portletEntityKey>PS.News</portletEntityKey><pageEntityKey>PG.Home</pageEntityKey></portlet>"
				+ "<portlet><name>Links</name><portletEntityKey>PS.Links</portletEntityKey><pageEntityKey>PG.Home</pageEntityKey></portlet>"
				+ "</PortletList></adapter>"));
		// Records each page query and serves both portlets' marked content. The News section has a
		// header row, an absolute link, a relative form action, a script path and a streamed
		// image, so each rewrite can be checked.
		legacy.createContext(url.getPath() + "navigate.do", exchange -> {
			pageQueries.add(exchange.getRequestURI().getRawQuery());
			reply(exchange, "<html><body><div>Legacy portal</div>\n"
					+ "<!-- BEGIN_PORTLET_CONTNET ID=\"PS.News\" --><table><tr class=\"portletTableHeader\"><td><a href=\"" + url.getPath()
					+ "displayRemovePortlet.do?id=PS.News\"><img src=\"images/PortletClose.gif\"></a></td></tr><tr><td>Body</td></tr></table>"
					+ "<p>Today: <a href=\"" + base + "navigate.do?PortalPage=PG.Sports\">"
					+ "Sports</a></p><form action=\"search.do\" method=\"post\"><input name=\"q\"></form>"
					+ "<script>var chart = \"" + url.getPath() + "images/chart.gif\";</script>"
					+ "<img src=\"" + url.getPath() + "StreamContentServlet?id=7\" alt=\"Chart\"><!-- END_PORTLET_CONTENT -->\n"
					+ "<!-- BEGIN_PORTLET_CONTNET ID=\"PS.Links\" --><ul><li>Links</li></ul><p>Note <img src=\"/Legacy/images/PortletNote.gif\"> tail</p><p>Last</p>"
					+ "<!-- END_PORTLET_CONTENT -->\n"
					+ "</body></html>");
		});
		legacy.start();
		try {
			render = (request, response) -> {
				LegacyAdapter adapter = extension(request, LegacyAdapter.EXTENSION_NAME);
				// A render URL of the probe window with adapter.action=proxy; rewritten links are
				// built from it.
				PortletURL proxy = ((RenderResponse) response).createRenderURL();
				proxy.setParameter("adapter.action", "proxy");
				ClientState client = new ClientState();
				client.setPortletRequest(request);
				client.setPortletProxyUrl(proxy.toString());
				StringBuilder out = new StringBuilder(proxy.toString());
				for (Object portlet : adapter.getPortletList(client)) {
					AdapterPortletInfo info = (AdapterPortletInfo) portlet;
					out.append('\n').append(info.getPortletName()).append(": ").append(adapter.getPortletContent(client, info));
				}
				// A StringBuilder; print writes its text.
				return out;
			};

			String out = admin.render(window("Probe", newPage())).get(0);
			int newsAt = out.indexOf("\nNews: "), linksAt = out.indexOf("\nLinks: ");
			assertTrue(out, newsAt > 0 && linksAt > newsAt);
			// Splits the output into the proxy URL, the News section and the Links section.
			String proxy = out.substring(0, newsAt), news = out.substring(newsAt, linksAt), links = out.substring(linksAt);
			// Tags come back upper-cased. A link to a legacy page goes to the proxy URL with the
			// action switched to forward and the legacy URL appended, its query joined with "&":
			// navigate.do?PortalPage=PG.Sports becomes
			// ...&adapter.legacy.url=<base>navigate.do&PortalPage=PG.Sports.
			assertTrue(news, news.contains("<A href=\"" + proxy.replace("adapter.action=proxy", "adapter.action=forward")
					+ "&adapter.legacy.url=" + base + "navigate.do&PortalPage=PG.Sports\">Sports</A>"));
			// The relative action search.do is resolved against the base, and a post is marked
			// with adapter.legacy.post=true.
			assertTrue(news, news.contains("<FORM action=\"" + proxy + "&adapter.legacy.url=" + base
					+ "search.do&adapter.legacy.post=true\" method=\"post\">"));
			// A script's double-quoted path and a streamed image's source go through the proxy; the literal keeps its
			// quotes and the image its other attributes.
			assertTrue(news, news.contains("<SCRIPT>var chart = \"" + proxy + "&adapter.legacy.url=" + base + "images/chart.gif\";</SCRIPT>"));
			// The image's "?id=7" is carried over as "&id=7" after the proxied path.
			assertTrue(news, news.contains("<IMG src=\"" + proxy + "&adapter.legacy.url=" + base + "StreamContentServlet&id=7\" alt=\"Chart\">"));
			// Neither text outside the markers nor the Links section may appear in News.
			assertFalse(news, news.contains("Legacy portal") || news.contains("<LI>Links"));
			// The header row, with the portlet's icon (link and image), is left out.
			assertTrue(news, news.contains("<TABLE><TR><TD>Body</TD></TR></TABLE>"));
			// An omitted image, which has no end tag, takes nothing after it.
			assertTrue(links, links.contains("<LI>Links</LI></UL><P>Note  tail</P><P>Last</P>"));
			// The page is fetched once; the second portlet on it comes from the page cache.
			assertEquals(Arrays.asList("PortalPage=PG.Home"), pageQueries);
		} finally {
			// In finally, so a failed assertion still stops the stub server.
			legacy.stop(0);
		}
	}

	/** The portlet each wrapper runs: it does what the test set. */
	public static class ProbePortlet implements Portlet, PortletMessageListener {

		/**
		 * Set in init and used as the window title in render.
		 */
		private String _name;

		public void init(PortletConfig config) {
			_name = config.getPortletName();
		}

		public void processAction(ActionRequest request, ActionResponse response) throws PortletException {
			run(action, request, response);
		}

		public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException {
			response.setContentType("text/html");
			response.setTitle(_name);
			// PrintWriter.print of a null result writes "null", which is why the expected lists
			// contain "null".
			response.getWriter().print(run(render, request, response));
		}

		/** Messages go to the listener that sas-portlet.xml names, not to the portlet. */
		public void receiveMessage(String message, PortletSession session) {
		}

		public void destroy() {
		}

		private static Object run(Job job, PortletRequest request, PortletResponse response) throws PortletException {
			try {
				return job.run(request, response);
			} catch (Exception e) {
				// Any failure of the job reaches the container as a PortletException.
				throw new PortletException(e);
			}
		}
	}

	/** The message listener of every portlet: keeps the last message in the target window's portlet session. */
	public static class MessageKeeper implements PortletMessageListener {

		public void receiveMessage(String message, PortletSession session) {
			// Overwrites, so only the last message a window received remains.
			session.setAttribute("message", message);
		}
	}

	/** A signed-in user's HTTP session, as the sign-in and the portal leave it. */
	static final class Client {

		/**
		 * Made on the portal context, so container and wrappers see one session per client.
		 */
		private final MockHttpSession _session = new MockHttpSession(portal);

		Client(String name, String group) throws Exception {
			LocalUserContext context = new LocalUserContext(name, Collections.singletonList(group));
			_session.setAttribute("sasUserContext_s", context);
			// Each client gets its own store session, started under its own user context.
			_session.setAttribute("com.ralnoro.portal.persistence.SessionHandle", store.startSession(context));
			_session.setAttribute("PortletSecutiryController.AUTH", new TestingAuthenticationToken(name, null));
		}

		List<String> render(PortletRenderState... windows) throws Exception {
			return page(null, windows);
		}

		/** An action of the target window, then a render of each window. */
		List<String> action(PortletRenderState target, PortletRenderState... windows) throws Exception {
			// The query names the action and its target window; every window in the list is
			// rendered in the same request.
			return page("sas.psc.action=action&sas.psc.windowid=" + target.getId(), windows);
		}

		/** One request of a portal page that shows the windows; what each window rendered. */
		private List<String> page(String query, PortletRenderState... windows) throws Exception {
			MockHttpServletRequest request = new MockHttpServletRequest(portal, "GET", "/Portal/page");
			request.setSession(_session);
			request.setQueryString(query);
			List<Long> ids = new ArrayList<Long>();
			for (PortletRenderState window : windows) {
				ids.add(window.getId());
			}
			List<String> out = new ArrayList<String>();
			// Window ids go with a parallel list holding one null per window; the tests expect
			// results in the order of the ids.
			for (InvocationResult result : invoker.invokePortlets(ids, new ArrayList<String>(Collections.nCopies(ids.size(),
					(String) null)), request, new MockHttpServletResponse(), "http://localhost:8080/Portal/page", "text/html")) {
				out.add(result.getResultsAsString("UTF-8"));
			}
			return out;
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T extension(PortletRequest request, String name) {
		// The cast to T is unchecked, so a wrong extension type fails at the caller's assignment.
		return (T) ((CustomPortalContext) request.getPortalContext()).getExtension(name);
	}

	/** The list of the data file's Home page (that of DashboardPortlet1). */
	private static PortletList home() throws Exception {
		// The first instance with entity key DashboardPortlet1; its list is on the Home page.
		return ((PortletInstance) store.fetchByProperty(owner, handle, PortletInstance.class.getName(), "entitykey",
				Arrays.<Serializable>asList("DashboardPortlet1"), false).get(0)).getPortletList();
	}

	private static PortletList newPage() throws Exception {
		PortalPage page = store.newInstance(owner, handle, PortalPage.class);
		PortletList list = store.newInstance(owner, handle, PortletList.class);
		list.setPage(page);
		// Page and list are saved in one update.
		store.update(owner, handle, Arrays.asList(page, list));
		return list;
	}

	/** A new instance of the portlet on the page's list, and its render state. */
	private static PortletRenderState window(String portlet, PortletList list) throws Exception {
		PortletInstance instance = store.newInstance(owner, handle, PortletInstance.class);
		instance.setPortletList(list);
		// Looked up under "Portal", the name the portlets were registered with.
		instance.setPortlet(persistenceHelper.findPortlet("Portal", portlet));
		PortletRenderState state = store.newInstance(owner, handle, PortletRenderState.class);
		state.setPortletInstance(instance);
		store.update(owner, handle, Arrays.asList(instance, state));
		return state;
	}

	private static String identifiers(PortletRenderState window) {
		PortletInstance instance = window.getPortletInstance();
		// Window id, instance id and page id joined with "|", the same order the render job uses.
		return window.getId() + "|" + instance.getId() + "|" + instance.getPortletList().getPage().getId();
	}

	private static String portlet(String name) {
		return "<portlet><portlet-name>" + name + "</portlet-name><portlet-class>" + ProbePortlet.class.getName()
				+ "</portlet-class><supports><mime-type>text/html</mime-type><portlet-mode>view</portlet-mode></supports></portlet>";
	}

	private static String listener(String name) {
		return "<portlet><portlet-name>" + name + "</portlet-name><message-listener-class>" + MessageKeeper.class.getName()
				+ "</message-listener-class></portlet>";
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		// The length is the UTF-8 byte count, not the character count.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
