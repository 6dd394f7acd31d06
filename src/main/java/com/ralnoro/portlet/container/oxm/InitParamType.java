/*
 * Pairs a parameter name with its value; each stays null when its element is absent, and a
 * repeated element replaces the earlier one.
 */
package com.ralnoro.portlet.container.oxm;

/**
 * A portlet.xml &lt;init-param&gt; element.
 */
public class InitParamType {

	private NameType _name;
	private ValueType _value;

	public NameType getName() {
		return _name;
	}

	public void setName(NameType name) {
		_name = name;
	}

	public ValueType getValue() {
		return _value;
	}

	public void setValue(ValueType value) {
		_value = value;
	}
}
