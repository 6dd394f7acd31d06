// Stand-in for the prompts framework's PromptDefinitionInterface: one parameter of a stored process.
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

public interface PromptDefinitionInterface {

	String getPromptName();

	/** The label shown for the prompt, or null if it has none. */
	String getPromptLabel(Locale locale);

	DataTypeInterface getPromptDataType();

	/** A fixed prompt has a value the user cannot change. */
	boolean isFixed();
}
