// Stand-in for the portlet toolkit's IFramePortletActionInvoker: answers edit actions posted from a page in an iframe; this portal puts no page in one (PortletSessionFacade.useIFrame).
package com.ralnoro.portal.portlet.toolkit.iframe;

import javax.portlet.PortletContext;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public class IFramePortletActionInvoker {

	/** Tells whether the request was an iframe action and has been answered; never, as no page is in an iframe. */
	public boolean invoked(RenderRequest request, RenderResponse response, PortletContext context) {
		return false;
	}
}
