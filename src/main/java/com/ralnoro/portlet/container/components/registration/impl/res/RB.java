package com.ralnoro.portlet.container.components.registration.impl.res;

import com.ralnoro.util.RBBase;

/**
 * Resource lookup over the "Resources" bundle; the static method goes through one shared
 * instance created at class load.
 */
public final class RB
    extends RBBase
{
	/**
	 * Created when the class loads, before any static lookup can run.
	 */
	private static RB rb = new RB();

	public RB() 
	{
		super("Resources");
	}

	public static String getStringResource(String key)
	{
		// Always uses the shared instance; other RB objects do not change this lookup.
		return rb._getStringResource(key);
	}

}
