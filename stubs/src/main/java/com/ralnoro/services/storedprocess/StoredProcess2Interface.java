// Stand-in for the stored process service's StoredProcess2Interface: a stored process ready to run, with its parameters.
package com.ralnoro.services.storedprocess;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

public interface StoredProcess2Interface {

	/** The stored process's prompts; an empty array if it has none. */
	PromptDefinitionInterface[] getParameters();

	/** New values for the prompts, each holding its default. */
	PromptValuesInterface getPromptValues();
}
