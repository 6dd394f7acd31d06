// Stand-in for the platform's MetadataUtil: finds a portlet's metadata object by its entity key.
package com.ralnoro.common.util;

import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.impl.PSPortletImpl;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.user.UserContextInterface;

public final class MetadataUtil {

	private MetadataUtil() {
	}

	public static MetadataInterface getObjectByEntityKey(UserContextInterface userContext, String entityKey)
			throws MdException {
		final PSPortletImpl portlet = new PSPortletImpl(entityKey);
		return new MetadataInterface() {
			public Object getRepositoryEntity() {
				return portlet;
			}

			public void refresh() {
				portlet.refresh();
			}
		};
	}
}
