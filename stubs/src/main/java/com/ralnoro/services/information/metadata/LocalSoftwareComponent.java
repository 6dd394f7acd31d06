// Stand-in for the metadata server's software component object: a product with the property sets, folders and servers given to it.
package com.ralnoro.services.information.metadata;

import java.util.List;

public class LocalSoftwareComponent implements SoftwareComponentInterface {

	private final String _productName;

	private final List<OMRPropertySet> _propertySets;

	private final List<Folder> _softwareTrees;

	private final List<OMRServer> _deployedComponents;

	public LocalSoftwareComponent(String productName, List<OMRPropertySet> propertySets, List<Folder> softwareTrees,
			List<OMRServer> deployedComponents) {
		_productName = productName;
		_propertySets = propertySets;
		_softwareTrees = softwareTrees;
		_deployedComponents = deployedComponents;
	}

	public String getProductName() {
		return _productName;
	}

	public List<OMRPropertySet> getPropertySets() {
		return _propertySets;
	}

	public List<Folder> getSoftwareTrees() {
		return _softwareTrees;
	}

	public List<OMRServer> getDeployedComponents() {
		return _deployedComponents;
	}
}
