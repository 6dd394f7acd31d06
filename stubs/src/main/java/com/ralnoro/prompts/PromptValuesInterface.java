// Stand-in for the prompts framework's PromptValuesInterface: the values chosen for a stored process's prompts.
package com.ralnoro.prompts;

import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.List;
import java.util.Locale;

public interface PromptValuesInterface {

	/** The prompts the values are for, in order. */
	List<PromptDefinitionInterface> getPromptDefinitions();

	Object getPromptValue(PromptDefinitionInterface definition);

	void setPromptValue(PromptDefinitionInterface definition, Object value, Locale locale);
}
