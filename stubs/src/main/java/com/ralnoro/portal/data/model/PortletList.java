// Stand-in for the portal data model's portlet list: the portlet instances placed on one page.
package com.ralnoro.portal.data.model;

import com.ralnoro.portal.data.model.metadata.OMRBase;

public class PortletList extends OMRBase {

	private static final long serialVersionUID = 1L;

	private PortalPage page;

	public PortalPage getPage() {
		return page;
	}

	public void setPage(PortalPage page) {
		this.page = page;
	}
}
