// Stand-in for the portal's PublicationChannelHelper: the packages published to each channel, from portal-content.properties.
package com.ralnoro.portal.plugins.viewers.treeview;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.portal.portlet.toolkit.session.PortletSessionFacade;
import com.ralnoro.services.information.metadata.LocalMetadata;
import com.ralnoro.services.publish.metadata.PackageInterface;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Settings keys: package.&lt;n&gt;.channel (the channel's entity key), package.&lt;n&gt;.name,
 * package.&lt;n&gt;.description and package.&lt;n&gt;.published (yyyy-MM-dd).
 */
public class PublicationChannelHelper {

	private static final PublicationChannelHelper INSTANCE = new PublicationChannelHelper();

	private final List<ChannelPackage> _packages = new ArrayList<ChannelPackage>();

	private PublicationChannelHelper() {
		Properties settings = PortalContent.get();
		for (int n = 1; settings.getProperty("package." + n + ".channel") != null; n++) {
			String prefix = "package." + n + ".";
			_packages.add(new ChannelPackage(settings.getProperty(prefix + "channel"), settings.getProperty(prefix + "name"),
					settings.getProperty(prefix + "description"), LocalDate.parse(settings.getProperty(prefix + "published"))));
		}
	}

	public static PublicationChannelHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * The channel's packages, newest first, or oldest first for sort order "ascending"; none for an unknown channel.
	 * The texts are the same in every locale.
	 */
	public List<PackageInterface> getPackagesForChannel(String entityKey, PortletSessionFacade sessionFacade,
			String sortOrder, Locale locale) {
		List<ChannelPackage> packages = new ArrayList<ChannelPackage>();
		for (ChannelPackage p : _packages) {
			if (p._channel.equals(entityKey)) {
				packages.add(p);
			}
		}
		Comparator<ChannelPackage> byDate = Comparator.comparing(p -> p._published);
		Collections.sort(packages, "ascending".equalsIgnoreCase(sortOrder) ? byDate : byDate.reversed());
		return new ArrayList<PackageInterface>(packages);
	}

	/** A package is known by the path /Channels/&lt;channel&gt;/&lt;name&gt;(Package). */
	private static class ChannelPackage extends LocalMetadata implements PackageInterface {

		private static final long serialVersionUID = 1L;

		private final String _channel;

		private final LocalDate _published;

		ChannelPackage(String channel, String name, String description, LocalDate published) {
			super("/Channels/" + channel + "/" + name + "(Package)", description, null);
			_channel = channel;
			_published = published;
		}
	}
}
