// Stand-in for the metadata server's repository: finds the objects listed in the settings file by path.
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.information.metadata.PathUrl;
import com.ralnoro.services.storedprocess.metadata.LocalStoredProcess;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class LocalOMIRepository implements OMIRepositoryInterface {

	private final Properties _settings;

	/** Paths "<folder>/<name>(<public type>)" from settings key repository.objects. */
	private final List<String> _paths;

	public LocalOMIRepository() {
		try {
			_settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read portal-content.properties", e);
		}
		_paths = Arrays.asList(_settings.getProperty("repository.objects", "").trim().split("\\s*,\\s*"));
	}

	/** A stored process (type StoredProcess) comes with the prompts the settings give it. */
	public MetadataInterface getObjectByPath(PathUrl pathUrl) {
		final String path = pathUrl.getPath();
		if (!_paths.contains(path)) {
			return null;
		}
		if (path.endsWith("(StoredProcess)")) {
			return LocalStoredProcess.find(_settings, path);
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
