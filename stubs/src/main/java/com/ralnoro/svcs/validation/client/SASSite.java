// Stand-in for the validation service's SASSite: the licensed site.
package com.ralnoro.svcs.validation.client;

public class SASSite {

	private final String _name;

	private final int _number;

	private final String _operatingSystem;

	private final int _grace;

	public SASSite(String name, int number, String operatingSystem, int grace) {
		_name = name;
		_number = number;
		_operatingSystem = operatingSystem;
		_grace = grace;
	}

	public String getName() {
		return _name;
	}

	public int getNumber() {
		return _number;
	}

	public String getOperatingSystem() {
		return _operatingSystem;
	}

	/** Days the software keeps working after the licence ends. */
	public int getGrace() {
		return _grace;
	}
}
