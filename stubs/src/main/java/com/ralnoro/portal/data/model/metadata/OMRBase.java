// Stand-in for the portal data model's OMRBase: base of the stored data objects, holding the id.
package com.ralnoro.portal.data.model.metadata;

import com.ralnoro.portal.data.model.PortalDataInterface;

public abstract class OMRBase implements PortalDataInterface {

	private static final long serialVersionUID = 1L;

	private long id;

	public long getId() {
		return id;
	}

	/** Set by the persistence manager when the object is created. */
	public void setId(long id) {
		this.id = id;
	}
}
