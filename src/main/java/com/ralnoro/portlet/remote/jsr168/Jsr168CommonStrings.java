package com.ralnoro.portlet.remote.jsr168;

/**
 * This class contains strings that are common to the
 * JSR-168 portlet container and its portlets.
 * These strings are used for passing parameters and
 * attributes to servlets and portlets.
 * 
 *
 */
public final class Jsr168CommonStrings {

	/** Used for passing parameter values from the Configure 
	 * button to the JSR-168 portlet container servlet. */
	public static final String REMOTE_PORTLET_JSR168CONTAINER_TEST_TYPE_PARAM 
		= "REMOTE_PORTLET_JSR168CONTAINER_TEST_TYPE_PARAM";

	/**
	 * Names the servlet init parameter whose value becomes the start of the response when an
	 * action changes the portlet mode.
	 */
	public static final String REMOTE_PORTLET_RE_RENDER_PORTLETS = "REMOTE_PORTLET_RE_RENDER_PORTLETS";
	
	/** Used for passing the JSR-168 portlet entity key from the portlet
	 * to the JSR-168 portlet container servlet. */
	public static final String REMOTE_PORTLET_ENTITY_KEY_PARAM = "sas.jsr168.portlet.entity.key";

	/**
	 * Used for passing the JSR-168 portlet title from the portlet
	 * to the JSR-168 portlet container servlet.
	 */
	public static final String REMOTE_PORTLET_TITLE_PARAM = "sas.portlet.title";

	/** "Smoke test" */
	public static final String REMOTE_PORTLET_SMOKE_TEST = "REMOTE_PORTLET_SMOKE_TEST";
	
	/** "Test user login" */
	public static final String REMOTE_PORTLET_LOGIN_TEST = "REMOTE_PORTLET_LOGIN_TEST";
	
	/**
	 * Test type value, alongside the smoke and login tests, passed under the test type parameter.
	 */
	public static final String REMOTE_PORTLET_WEBAPPCONTEXTPARAMS_TEST =
		"REMOTE_PORTLET_WEBAPPCONTEXTPARAMS_TEST";
	
}
