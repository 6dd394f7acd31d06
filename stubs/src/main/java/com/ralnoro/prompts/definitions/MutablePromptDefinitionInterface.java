// Stand-in for the prompts framework's MutablePromptDefinitionInterface: a prompt definition whose label can be set.
package com.ralnoro.prompts.definitions;

import java.util.Locale;

public interface MutablePromptDefinitionInterface extends PromptDefinitionInterface {

	void setPromptLabel(String label, Locale locale);
}
