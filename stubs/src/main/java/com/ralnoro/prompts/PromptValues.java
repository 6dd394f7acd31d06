// Stand-in for the prompts framework's prompt values: a value per prompt definition, kept in memory.
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PromptValues implements PromptValuesInterface {

	private final List<PromptDefinitionInterface> _definitions;

	private final Map<PromptDefinitionInterface, Object> _values = new HashMap<PromptDefinitionInterface, Object>();

	public PromptValues(List<PromptDefinitionInterface> definitions) {
		_definitions = new ArrayList<PromptDefinitionInterface>(definitions);
	}

	public List<PromptDefinitionInterface> getPromptDefinitions() {
		return _definitions;
	}

	public Object getPromptValue(PromptDefinitionInterface definition) {
		return _values.get(definition);
	}

	public void setPromptValue(PromptDefinitionInterface definition, Object value, Locale locale) {
		_values.put(definition, value);
	}
}
