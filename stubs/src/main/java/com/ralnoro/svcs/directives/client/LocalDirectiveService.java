// Stand-in for the platform's directive service: the directives of the settings file (keys directive.<name>, the URL).
package com.ralnoro.svcs.directives.client;

import com.ralnoro.portal.PortalContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalDirectiveService implements DirectiveServiceInterface {

	/** In alphabetical order. */
	public List<String> getDirectiveNames() {
		List<String> names = new ArrayList<String>();
		for (String key : PortalContent.get().stringPropertyNames()) {
			if (key.startsWith("directive.")) {
				names.add(key.substring("directive.".length()));
			}
		}
		Collections.sort(names);
		return names;
	}

	public List<Directive> find(String name) {
		String url = PortalContent.get().getProperty("directive." + name);
		return url == null ? Collections.<Directive>emptyList() : Collections.singletonList(new Directive(name, url));
	}
}
