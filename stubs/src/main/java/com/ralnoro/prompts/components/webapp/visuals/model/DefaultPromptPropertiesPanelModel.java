// Stand-in for the prompts framework's panel model: the prompts a panel shows and their values as text in the user's locale.
package com.ralnoro.prompts.components.webapp.visuals.model;

import com.ralnoro.prompts.DataProviderInterface;
import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DefaultPromptPropertiesPanelModel {

	private final PromptValuesInterface _values;

	private final Locale _locale;

	private final List<PromptDefinitionInterface> _prompts = new ArrayList<PromptDefinitionInterface>();

	public DefaultPromptPropertiesPanelModel(PromptValuesInterface values, DataProviderInterface dataProvider, Locale locale) {
		_values = values;
		_locale = locale;
	}

	/** Takes from the values the prompts the user can set (those that are not fixed). */
	public void initialize() {
		_prompts.clear();
		for (PromptDefinitionInterface definition : _values.getPromptDefinitions()) {
			if (!definition.isFixed()) {
				_prompts.add(definition);
			}
		}
	}

	public List<PromptDefinitionInterface> getPrompts() {
		return _prompts;
	}

	public Locale getLocale() {
		return _locale;
	}

	/** The prompt's value as text in the locale, or "" if it has none. */
	public String getValueText(PromptDefinitionInterface prompt) {
		Object value = _values.getPromptValue(prompt);
		return value == null ? "" : prompt.getPromptDataType().getValueAsString(value, _locale);
	}

	/**
	 * Sets the named prompt's value from text in the locale ("" clears it). Text that is not a value of
	 * the prompt's type, or a name the panel does not show, gives IllegalArgumentException.
	 */
	public void setValueText(String promptName, String text) {
		for (PromptDefinitionInterface prompt : _prompts) {
			if (prompt.getPromptName().equals(promptName)) {
				Object value = text == null || text.length() == 0 ? null : prompt.getPromptDataType().coerceValue(text, _locale);
				_values.setPromptValue(prompt, value, _locale);
				return;
			}
		}
		throw new IllegalArgumentException("No prompt " + promptName);
	}
}
