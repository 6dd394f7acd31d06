// Stand-in for the stored process service's stored process object: its prompts and their default values.
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValues;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinition;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.Arrays;

/**
 * Hands back its prompts, and builds new prompt values set to each non-null default, converted
 * from its stored string.
 */
public class LocalStoredProcess2 implements StoredProcess2Interface {

	private final PromptDefinition[] _parameters;

	public LocalStoredProcess2(PromptDefinition[] parameters) {
		_parameters = parameters;
	}

	public PromptDefinitionInterface[] getParameters() {
		return _parameters;
	}

	public PromptValuesInterface getPromptValues() {
		PromptValues values = new PromptValues(Arrays.<PromptDefinitionInterface>asList(_parameters));
		for (PromptDefinition parameter : _parameters) {
			if (parameter.getDefaultValue() != null) {
				values.setPromptValue(parameter,
						parameter.getPromptDataType().coerceValueFromPersistedString(parameter.getDefaultValue()), null);
			}
		}
		return values;
	}
}
