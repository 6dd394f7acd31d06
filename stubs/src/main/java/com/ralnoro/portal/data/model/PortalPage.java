// Stand-in for the portal data model's PortalPage: a page of the portal.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

public class PortalPage extends OMRBase {

	private static final long serialVersionUID = 1L;
}
