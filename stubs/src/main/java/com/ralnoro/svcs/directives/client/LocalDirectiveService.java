// Stand-in for the platform's directive service: the directives of the settings file (keys directive.<name>, the URL).
package com.ralnoro.svcs.directives.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.springframework.core.io.support.PropertiesLoaderUtils;

public class LocalDirectiveService implements DirectiveServiceInterface {

	private final Properties _settings;

	public LocalDirectiveService() throws IOException {
		_settings = PropertiesLoaderUtils.loadAllProperties("portal-content.properties");
	}

	/** In alphabetical order. */
	public List<String> getDirectiveNames() {
		List<String> names = new ArrayList<String>();
		for (String key : _settings.stringPropertyNames()) {
			if (key.startsWith("directive.")) {
				names.add(key.substring("directive.".length()));
			}
		}
		Collections.sort(names);
		return names;
	}

	public List<Directive> find(String name) {
		String url = _settings.getProperty("directive." + name);
		return url == null ? Collections.<Directive>emptyList() : Collections.singletonList(new Directive(name, url));
	}
}
