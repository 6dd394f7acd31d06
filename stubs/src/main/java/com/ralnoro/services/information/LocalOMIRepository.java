// Stand-in for the metadata server's repository: finds the objects listed in the settings file by path.
package com.ralnoro.services.information;

import com.ralnoro.portal.PortalContent;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.metadata.LocalStoredProcess;

import java.util.List;

public class LocalOMIRepository implements OMIRepositoryInterface {

	/** Paths "<folder>/<name>(<public type>)" from settings key repository.objects. */
	private final List<String> _paths = PortalContent.list("repository.objects");

	/** A stored process (type StoredProcess) comes with the prompts the settings give it. */
	public MetadataInterface getObjectByPath(PathUrl pathUrl) {
		final String path = pathUrl.getPath();
		if (!_paths.contains(path)) {
			return null;
		}
		if (path.endsWith("(StoredProcess)")) {
			return LocalStoredProcess.find(path);
		}
		return new MetadataInterface() {
			public Object getRepositoryEntity() {
				return path;
			}

			public void refresh() {
			}
		};
	}
}
