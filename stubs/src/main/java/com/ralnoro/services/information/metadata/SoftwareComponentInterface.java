// Stand-in for the information service's SoftwareComponentInterface: an installed product as the metadata server describes it.
package com.ralnoro.services.information.metadata;

import com.ralnoro.services.ServiceException;

import java.util.List;

public interface SoftwareComponentInterface {

	String getProductName() throws ServiceException;

	/** The component's property sets (e.g. "Application Configuration"). */
	List<OMRPropertySet> getPropertySets();

	/** The component's folders (e.g. "Directives"). */
	List<Folder> getSoftwareTrees();

	/** The servers the component is deployed on. */
	List<OMRServer> getDeployedComponents();
}
