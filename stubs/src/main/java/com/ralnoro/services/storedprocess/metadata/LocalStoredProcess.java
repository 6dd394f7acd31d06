// Stand-in for the metadata server's stored process object: a stored process and its prompts as set in the settings file.
package com.ralnoro.services.storedprocess.metadata;

import com.ralnoro.datatypes.BaseDateType;
import com.ralnoro.datatypes.DataTypeInterface;
import com.ralnoro.datatypes.StringType;
import com.ralnoro.portal.PortalContent;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.services.storedprocess.LocalStoredProcess2;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings keys: storedprocess.&lt;n&gt;.path (the object's path, as listed in repository.objects),
 * storedprocess.&lt;n&gt;.prompts (prompt names, comma-separated) and, for each prompt,
 * storedprocess.&lt;n&gt;.prompt.&lt;name&gt;.label, .type ("string" or "date"), .default (a date as
 * yyyy-MM-dd) and .fixed ("true" for a prompt whose value the user cannot change).
 */
public class LocalStoredProcess implements StoredProcessInterface {

	private final String _path;

	private final PromptDefinition[] _prompts;

	private LocalStoredProcess(String path, PromptDefinition[] prompts) {
		_path = path;
		_prompts = prompts;
	}

	/** The stored process at the path, with the prompts the settings give it (none if no storedprocess.&lt;n&gt;.path names it). */
	public static LocalStoredProcess find(String path) {
		Properties settings = PortalContent.get();
		List<PromptDefinition> prompts = new ArrayList<PromptDefinition>();
		for (int n = 1; settings.getProperty("storedprocess." + n + ".path") != null; n++) {
			String prefix = "storedprocess." + n + ".";
			if (settings.getProperty(prefix + "path").equals(path)) {
				for (String name : PortalContent.list(prefix + "prompts")) {
					String promptPrefix = prefix + "prompt." + name + ".";
					DataTypeInterface type = "date".equals(settings.getProperty(promptPrefix + "type")) ? new BaseDateType()
							: new StringType();
					prompts.add(new PromptDefinition(name, settings.getProperty(promptPrefix + "label"), type,
							settings.getProperty(promptPrefix + "default"),
							Boolean.parseBoolean(settings.getProperty(promptPrefix + "fixed"))));
				}
			}
		}
		return new LocalStoredProcess(path, prompts.toArray(new PromptDefinition[prompts.size()]));
	}

	public Object newServiceObject() {
		return new LocalStoredProcess2(_prompts);
	}

	public Object getRepositoryEntity() {
		return _path;
	}

	public void refresh() {
	}
}
