// Stand-in for the portlet toolkit's IFrameUrlGenerator: sets up the URLs of an edit page in an iframe; this portal puts no page in one (PortletSessionFacade.useIFrame).
package com.ralnoro.portal.portlet.toolkit.iframe;

import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class IFrameUrlGenerator {

	/** Nothing to set up, as no page is in an iframe. */
	public void init(RenderRequest request, RenderResponse response, String action) {
	}
}
