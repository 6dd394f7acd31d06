// Stand-in for the prompts framework's prompt definition: name, label, data type and default value text of a stored process parameter.
package com.ralnoro.prompts.definitions;

import com.ralnoro.datatypes.DataTypeInterface;

import java.util.Locale;

/** The label is the same in every locale. */
public class PromptDefinition implements MutablePromptDefinitionInterface {

	private final String _name;

	private String _label;

	private final DataTypeInterface _dataType;

	/** The default value as stored text (see DataTypeInterface.getPersistanceString), or null. */
	private final String _defaultValue;

	public PromptDefinition(String name, String label, DataTypeInterface dataType, String defaultValue) {
		_name = name;
		_label = label;
		_dataType = dataType;
		_defaultValue = defaultValue;
	}

	public String getPromptName() {
		return _name;
	}

	public String getPromptLabel(Locale locale) {
		return _label;
	}

	public void setPromptLabel(String label, Locale locale) {
		_label = label;
	}

	public DataTypeInterface getPromptDataType() {
		return _dataType;
	}

	/** No prompt of this portal is fixed. */
	public boolean isFixed() {
		return false;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}
}
