/*
 * Calls the Flex service classes in process, with no server. Before each test a fake FlexSession
 * becomes the thread's current session and receives the user context and a portlet session facade.
 * After each test the thread locals are cleared, so no test sees another's session. The tests
 * cover reading a collection with some items missing or unreadable, listing a channel's packages,
 * refusing an unknown content type, building a prompt model from a stored process, and linking a
 * remote caller's HTTP session to a portlet session.
 */
package com.ralnoro.portal.portletsJSR.services.flex;

import static org.junit.Assert.*;

import com.ralnoro.portal.portlet.toolkit.session.impl.PortletSessionFacadeImpl;
import com.ralnoro.portal.portletsJSR.services.dto.MetadataDTO;
import com.ralnoro.portal.portletsJSR.services.dto.WebLinkDTO;
import com.ralnoro.portlet.container.client.PortletHttpSessionAssociator;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;
import com.ralnoro.services.user.LocalUserContext;

import flex.messaging.FlexContext;
import flex.messaging.FlexSession;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

/**
 * The Flex service classes called as BlazeDS calls them, in a remote call whose session holds user "user"
 * (groups PortalUsers and Analysts) and a portlet session facade.
 */
public class FlexServicesTest {

	/**
	 * Minimal session for the tests: it does not support push and always reports the fixed id
	 * test.
	 */
	private final FlexSession session = new FlexSession() {
		public boolean isPushSupported() {
			return false;
		}

		public String getId() {
			return "test";
		}
	};

	private final PortletSessionFacadeImpl facade = new PortletSessionFacadeImpl();

	@Before
	public void callAsUser() {
		// The services are constructed with no arguments, so they find the caller's session
		// through this thread local.
		FlexContext.setThreadLocalSession(session);
		session.setAttribute("sasUserContext_s", new LocalUserContext("user", Arrays.asList("PortalUsers", "Analysts")));
		session.setAttribute("PORTLET_SESSION_FACADE", facade);
	}

	@After
	public void endCall() {
		// The test runner may reuse this thread for the next test, so a session left here would
		// carry over into it.
		FlexContext.clearThreadLocalObjects();
	}

	@Test
	public void aCollectionListsTheReadableObjectsInTheGivenOrder() throws Exception {
		// Five paths go in and three come back. The item in the administrators' group is left out
		// because the caller is not in that group, and the missing link is skipped; the rest keep
		// the order given.
		List<MetadataDTO> items = new CollectionPortletServiceFlex().getCollectionList(new String[] {
				"/Shared Data/Links/Portal Home(Link)",
				"/Groups/SASAdministrators/Server Notices(ContentChannel)",
				"/Users/user/My Folder/Dashboards(Link)",
				"/Shared Data/Links/Missing(Link)",
				"/Shared Data/Dashboards/Operations(Dashboard)"});
		assertEquals(Arrays.asList("Portal Home", "Dashboards", "Operations"), names(items));
		assertEquals("http://localhost:8080/Portal", items.get(0).getUrl());
		assertEquals("Dashboard", items.get(2).getType());
		// Reading the collection also leaves a permissions tree in the facade for the item in the
		// user's own folder.
		assertNotNull(facade.getPermissionsTreeForSBIP("/Users/user/My Folder/Dashboards(Link)"));
	}

	@Test
	public void aChannelGivesItsPackages() throws Exception {
		// Comparing sets makes the order of the packages irrelevant; the second argument is passed
		// as null.
		assertEquals(new HashSet<String>(Arrays.asList("Sales January", "Sales February")),
				new HashSet<String>(names(new CollectionPortletServiceFlex().getChannelContents("SalesChannel", null))));
	}

	@Test
	public void contentOfAnUnknownTypeIsRefused() {
		try {
			// The Report type is refused with a RemoteException whose message names the method.
			new ContentManagementServiceFlex().createWebLink(link("C", null, "Report"));
			fail("created a Report");
		} catch (RemoteException expected) {
			assertEquals("Invalid type specified in createWebLink", expected.getMessage());
		}
	}

	@Test
	public void aStoredProcessGivesItsPromptModelWithTheInitialValues() throws Exception {
		// Initial values arrive as a URL query in which + decodes to a space, so region comes out
		// as West Coast.
		Map<?, ?> model = (Map<?, ?>) new STPPortletServiceFlex().getPromptObjFromSBIP(
				"/Shared Data/Stored Processes/Sales Report(StoredProcess)", "ns_", "en_US",
				"region=West+Coast&startDate=2024-05-01");
		assertEquals(3, model.get("version"));
		List<String> values = new ArrayList<String>();
		for (Object prompt : (List<?>) model.get("prompts")) {
			values.add(((Map<?, ?>) prompt).get("name") + "=" + ((Map<?, ?>) prompt).get("value"));
		}
		// Prompts come back in definition order, and currency appears with USD although the query
		// did not set it.
		assertEquals(Arrays.asList("region=West Coast", "startDate=2024-05-01", "currency=USD"), values);
		// The definitions and values are also stored in the session under the namespace prefix
		// given, here ns_.
		assertEquals(3, ((PromptDefinitionInterface[]) session.getAttribute("ns_PROMPT_DEFINITIONS")).length);
		assertNotNull(session.getAttribute("ns_PROMPT_VALUES"));

		// A dashboard is not a stored process: the result is null, and the values the earlier call
		// stored are removed.
		assertNull(new STPPortletServiceFlex().getPromptObjFromSBIP("/Shared Data/Dashboards/Operations(Dashboard)",
				"ns_", "en_US", null));
		assertNull(session.getAttribute("ns_PROMPT_VALUES"));
	}

	@Test
	public void initLinksTheCallersSessionToThePortletSession() {
		MockServletContext servletContext = new MockServletContext();
		MockHttpSession portletSession = new MockHttpSession(servletContext);
		// init below must be passed this same client id to find this portlet session.
		portletSession.setAttribute("sas.portlet.container.client.id", "client1");
		portletSession.setAttribute("sasUserContext_s", "the user");
		PortletHttpSessionAssociator.init(portletSession);
		MockHttpServletRequest call = new MockHttpServletRequest(servletContext);
		// The remote call's HTTP request; init fills its session.
		FlexContext.setThreadLocalHttpRequest(call);

		new BasePortletSessionServiceFlex().init("client1");
		// The user context has been copied from the portlet session into the call's own session.
		assertEquals("the user", call.getSession().getAttribute("sasUserContext_s"));
	}

	private static WebLinkDTO link(String label, String shareGroup, String type) {
		WebLinkDTO link = new WebLinkDTO();
		link.setLabel(label);
		link.setUrl("http://localhost:8080/" + label);
		link.setKeywords("a, b");
		link.setShareGroup(shareGroup);
		link.setType(type);
		return link;
	}

	private static List<String> names(List<MetadataDTO> items) {
		List<String> names = new ArrayList<String>();
		for (MetadataDTO item : items) {
			names.add(item.getName());
		}
		return names;
	}
}
