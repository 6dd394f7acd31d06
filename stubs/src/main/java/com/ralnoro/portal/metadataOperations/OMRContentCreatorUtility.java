// Stand-in for the portal's OMRContentCreatorUtility: creates web content in the in-memory content store.
package com.ralnoro.portal.metadataOperations;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.portal.metadata.PortalProfileInterface;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.LocalContentStore;
import com.ralnoro.services.information.metadata.LocalMetadata;
import com.ralnoro.services.information.metadata.MetadataInterface;

/**
 * Personal content (location null) goes to folder /Users/&lt;user&gt;/My Folder, shared content to
 * /Groups/&lt;location&gt;, where the location must be one of the user's groups. The object's path is
 * "&lt;folder&gt;/&lt;label&gt;(&lt;type&gt;)"; an object already there is replaced. Keywords are not kept.
 */
public final class OMRContentCreatorUtility {

	private OMRContentCreatorUtility() {
	}

	public static MetadataInterface newLink(PortalProfileInterface profile, String label, String description, String url,
			String[] keywords, String location) throws ServiceException, MdException {
		return create(profile, "Link", label, description, url, location);
	}

	public static MetadataInterface newSyndicationChannel(PortalProfileInterface profile, String label,
			String description, String url, String[] keywords, String location) throws ServiceException, MdException {
		return create(profile, "ContentChannel", label, description, url, location);
	}

	public static MetadataInterface newWebApplication(PortalProfileInterface profile, String label, String description,
			String url, String[] keywords, String location) throws ServiceException, MdException {
		return create(profile, "WebApplication", label, description, url, location);
	}

	private static MetadataInterface create(PortalProfileInterface profile, String type, String label,
			String description, String url, String location) throws MdException {
		if (label == null || label.trim().length() == 0 || label.indexOf('/') >= 0) {
			throw new MdException("The name must not be empty or contain \"/\".");
		}
		String folder;
		if (location == null) {
			folder = "/Users/" + profile.getUserName() + "/My Folder";
		} else if (profile.getGroups().contains(location)) {
			folder = "/Groups/" + location;
		} else {
			throw new MdException(profile.getUserName() + " may not share content with " + location + ".");
		}
		LocalMetadata object = new LocalMetadata(folder + "/" + label + "(" + type + ")", description, url);
		LocalContentStore.add(object);
		return object;
	}
}
