package com.ralnoro.portlet.container.oxm;

/**
 * A portlet.xml &lt;expiration-cache&gt; element: seconds, -1 for never expiring.
 */
public class ExpirationCacheType {

	/**
	 * Zero until set, since an int field defaults to 0.
	 */
	private int _value;

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		_value = value;
	}
}
