// Stand-in for the prompts framework's prompt definition: name, label, data type, default value text and whether it is fixed, of a stored process parameter.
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

	private final boolean _fixed;

	public PromptDefinition(String name, String label, DataTypeInterface dataType, String defaultValue, boolean fixed) {
		_name = name;
		_label = label;
		_dataType = dataType;
		_defaultValue = defaultValue;
		_fixed = fixed;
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

	public boolean isFixed() {
		return _fixed;
	}

	public String getDefaultValue() {
		return _defaultValue;
	}
}
