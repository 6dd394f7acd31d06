package com.ralnoro.portlet.container.oxm;

import java.util.ArrayList;
import java.util.List;

/**
 * A portlet.xml &lt;preference&gt; element; name and read-only are null when absent.
 */
public class PreferenceType {

	private NameType _name;
	private List<ValueType> _value = new ArrayList<ValueType>();
	/**
	 * Null when the element is absent; any text but "true" in any case reads as FALSE.
	 */
	private ReadOnlyType _readOnly;

	public NameType getName() {
		return _name;
	}

	public void setName(NameType name) {
		_name = name;
	}

	/** The live list, never null. */
	public List<ValueType> getValue() {
		return _value;
	}

	public ReadOnlyType getReadOnly() {
		return _readOnly;
	}

	public void setReadOnly(ReadOnlyType readOnly) {
		_readOnly = readOnly;
	}
}
