// Stand-in for the platform's FullSearchFilter: searches the metadata objects of the settings file by type; the store holds software components only.
package com.ralnoro.common.util;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.portal.PortalContent;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.Folder;
import com.ralnoro.services.information.metadata.LocalSoftwareComponent;
import com.ralnoro.services.information.metadata.Metadata;
import com.ralnoro.services.information.metadata.OMRProperty;
import com.ralnoro.services.information.metadata.OMRPropertySet;
import com.ralnoro.services.information.metadata.OMRServer;
import com.ralnoro.services.information.metadata.OMRTCPIPConnection;
import com.ralnoro.services.user.UserContextInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Software components are settings keys software.&lt;n&gt;.* for n = 1, 2, ... up to the first missing name:
 * <ul>
 * <li>name: the product name;</li>
 * <li>config.&lt;property&gt;: a property of its "Application Configuration" property set;</li>
 * <li>directives: the directives (names of directive.&lt;name&gt; keys) in its "Directives" folder, comma-separated;
 * each directive has one property, URL;</li>
 * <li>connections: "host:port:service" of each connection of the server it is deployed on, comma-separated.</li>
 * </ul>
 */
@SuppressWarnings("rawtypes")
public final class FullSearchFilter {

	private FullSearchFilter() {
	}

	/**
	 * Every object of the type (the search and the template are not parsed, and the flags are not used). The
	 * software components are SoftwareComponentInterface objects; there are no objects of other types.
	 */
	public static List doSearchWithFullTemplate(UserContextInterface userContext, String search, String template,
			String type, boolean flag1, boolean flag2) {
		if (!"SoftwareComponent".equals(type)) {
			return Collections.emptyList();
		}
		Properties settings = PortalContent.get();
		List<LocalSoftwareComponent> components = new ArrayList<LocalSoftwareComponent>();
		for (int n = 1; settings.getProperty("software." + n + ".name") != null; n++) {
			String prefix = "software." + n + ".";
			List<OMRProperty> properties = new ArrayList<OMRProperty>();
			for (String key : new TreeSet<String>(settings.stringPropertyNames())) {
				if (key.startsWith(prefix + "config.")) {
					properties.add(new OMRProperty(key.substring((prefix + "config.").length()), settings.getProperty(key)));
				}
			}
			List<Metadata> directives = new ArrayList<Metadata>();
			for (String name : PortalContent.list(prefix + "directives")) {
				directives.add(new Metadata(name, Collections.singletonList(new OMRPropertySet("Directive",
						Collections.singletonList(new OMRProperty("URL", settings.getProperty("directive." + name)))))));
			}
			List<OMRTCPIPConnection> connections = new ArrayList<OMRTCPIPConnection>();
			for (String connection : PortalContent.list(prefix + "connections")) {
				String[] parts = connection.split(":", 3);
				connections.add(new OMRTCPIPConnection(parts[0], parts[1], parts[2]));
			}
			components.add(new LocalSoftwareComponent(settings.getProperty(prefix + "name"),
					properties.isEmpty() ? Collections.<OMRPropertySet>emptyList()
							: Collections.singletonList(new OMRPropertySet("Application Configuration", properties)),
					directives.isEmpty() ? Collections.<Folder>emptyList()
							: Collections.singletonList(new Folder("Directives", directives)),
					connections.isEmpty() ? Collections.<OMRServer>emptyList()
							: Collections.singletonList(new OMRServer(connections))));
		}
		return components;
	}

	/** The same search. */
	public static List doSearchWithFullTemplate(UserContextInterface userContext, String search, String template,
			String type, boolean flag) throws ServiceException, MdException {
		return doSearchWithFullTemplate(userContext, search, template, type, flag, false);
	}
}
