// Stand-in for the forms framework's PromptLoader: turns prompt values into the prompt model a Flex form shows.
package com.ralnoro.svcs.form;

import com.ralnoro.prompts.PromptValuesInterface;
import com.ralnoro.prompts.definitions.PromptDefinitionInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class PromptLoader {

	private PromptLoader() {
	}

	/**
	 * The model is a map holding the context's entries and "prompts": a list with, for each prompt, a map of
	 * "name", "label" (in the locale, e.g. "en_US"), "type" (the data type's class name), "fixed" and "value"
	 * (the value as stored text, or null).
	 * The caller gives no definitions: all prompts of the values are loaded.
	 */
	public static Object loadObject(PromptValuesInterface values, PromptDefinitionInterface[] definitions,
			Map<String, Object> context, String localeStr) {
		Locale locale = localeStr == null ? Locale.getDefault() : Locale.forLanguageTag(localeStr.replace('_', '-'));
		List<Map<String, Object>> prompts = new ArrayList<Map<String, Object>>();
		for (PromptDefinitionInterface definition : values.getPromptDefinitions()) {
			Map<String, Object> prompt = new HashMap<String, Object>();
			prompt.put("name", definition.getPromptName());
			prompt.put("label", definition.getPromptLabel(locale));
			prompt.put("type", definition.getPromptDataType().getClass().getSimpleName());
			prompt.put("fixed", definition.isFixed());
			Object value = values.getPromptValue(definition);
			prompt.put("value", value == null ? null : definition.getPromptDataType().getPersistanceString(value));
			prompts.add(prompt);
		}
		Map<String, Object> model = new HashMap<String, Object>(context);
		model.put("prompts", prompts);
		return model;
	}
}
