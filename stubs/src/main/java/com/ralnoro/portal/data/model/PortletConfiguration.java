// Stand-in for the portal data model's PortletConfiguration: a plain in-memory bean.
package com.ralnoro.portal.data.model;

import java.io.Serializable;

public class PortletConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

}
