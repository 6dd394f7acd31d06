package com.ralnoro.portlet.container.components.invocation;

/**
 * A portlet request or response that is handed back when its invocation is over.
 */
public interface PooledInteraction {

	/**
	 * Hands this object back. Call it only after the invocation is finished with it.
	 */
	void release();
}
