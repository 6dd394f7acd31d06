// Stand-in for the metadata server's repository: finds the objects listed in the settings file by path.
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class LocalOMIRepository implements OMIRepositoryInterface {

	/** Paths "<folder>/<name>(<public type>)" from settings key repository.objects. */
	private final List<String> _paths;

	public LocalOMIRepository() {
		try {
			_paths = Arrays.asList(PropertiesLoaderUtils.loadAllProperties("portal-content.properties")
					.getProperty("repository.objects", "").trim().split("\\s*,\\s*"));
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read portal-content.properties", e);
		}
	}

	public MetadataInterface getObjectByPath(PathUrl pathUrl) {
		final String path = pathUrl.getPath();
		if (!_paths.contains(path)) {
			return null;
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
